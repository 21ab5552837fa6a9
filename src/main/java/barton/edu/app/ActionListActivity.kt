/*
 * Hosts a navigation drawer and one fragment container, and each drawer item creates a new
 * fragment that replaces whatever the container holds. The toggle is registered as a drawer
 * listener, and onOptionsItemSelected forwards the action bar's home button to it. On first
 * creation the lesson options screen is shown and its drawer item checked.
 */
package barton.edu.app

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import barton.edu.app.ui.balance.BalanceFragment
import barton.edu.app.ui.deposit.DepositWechatFragment
import barton.edu.app.ui.lessonoptions.LessonOptionsFragment
import barton.edu.app.ui.send.SendFragment
import barton.edu.app.ui.transaction.TransactionFragment

import com.google.android.material.navigation.NavigationView

/**
 * Home screen after sign-in. Shows the lesson options first; the navigation drawer switches among
 * the lesson options, balance, deposit, transaction and send screens.
 */
class ActionListActivity : AppCompatActivity() {
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var drawerToggle: ActionBarDrawerToggle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_action_list)
        drawerLayout = findViewById(R.id.drawer_layout)
        // The action bar's toggle opens and closes the drawer.
        drawerToggle = ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawerLayout.addDrawerListener(drawerToggle)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // syncState runs after the listener is added, so the indicator matches the drawer's
        // current open or closed state.
        drawerToggle.syncState()
        val navView = findViewById<NavigationView>(R.id.nav_view)
        navView.setNavigationItemSelectedListener { item ->
            val fragment = when (item.itemId) {
                R.id.nav_lesson_options -> LessonOptionsFragment()
                R.id.nav_balance -> BalanceFragment()
                R.id.nav_deposit -> DepositWechatFragment()
                R.id.nav_transaction -> TransactionFragment()
                R.id.nav_send -> SendFragment()
                else -> null
            }
            if (fragment != null) {
                showFragment(fragment)
            }
            drawerLayout.closeDrawers()
            // Returning false for an unlisted id tells NavigationView not to mark that item as
            // selected.
            fragment != null
        }
        // A recreated activity keeps the fragment the system restored.
        if (savedInstanceState == null) {
            showFragment(LessonOptionsFragment())
            navView.setCheckedItem(R.id.nav_lesson_options)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle consumes the home button tap; any other item falls through to the default
        // handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)
    }

    private fun showFragment(fragment: Fragment) {
        // There is no addToBackStack, so Back leaves the activity instead of returning to the
        // previous drawer screen.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit()
    }
}
