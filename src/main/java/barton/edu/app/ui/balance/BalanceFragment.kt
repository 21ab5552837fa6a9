/*
 * Shows the signed-in user's fund balances as a list. When the view is created, the fragment sets
 * up a RecyclerView with an empty adapter. It then requests the user's funds from the portal API,
 * sending the user's token as a bearer header. A successful JSON reply is parsed into
 * FundAmountModel objects and handed to the adapter, while a failed request changes nothing on
 * screen.
 */
package barton.edu.app.ui.balance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import barton.edu.app.R
import barton.edu.app.Singleton

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.TextHttpResponseHandler

import cz.msebera.android.httpclient.Header

class BalanceFragment : Fragment() {

    private lateinit var balanceViewModel: BalanceViewModel
    /**
     * Created in onCreateView before the request starts, so the success callback always has an
     * adapter to update.
     */
    private lateinit var listAdapter: FundAmountListAdapter;


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {


        balanceViewModel =
                ViewModelProviders.of(this).get(BalanceViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_balance, container, false)
        // Starts empty so the list can render before the network reply arrives.
        listAdapter = FundAmountListAdapter(ArrayList<FundAmountModel>())

        val recyclerView = root.findViewById<RecyclerView>(R.id.recyclerView)

        val linearLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this.activity?.applicationContext)


        recyclerView.layoutManager = linearLayoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        recyclerView.adapter = listAdapter
        // Runs only after the adapter is attached, so the reply replaces the adapter's list
        // instead of arriving before any list exists.
        getBalance()
        return root
    }


    private fun getBalance() {
        val client = AsyncHttpClient()
        // Singleton.user supplies both this token and the id in the URL, so it must be set before
        // this fragment is shown.
        client.addHeader("Authorization", "Bearer " + Singleton.user.auth)
        client.get(
                activity,
                "https://edu-portal.example/api/userfund/" + Singleton.user.id,
                object : TextHttpResponseHandler() {
                    override fun onSuccess(statusCode: Int, headers: Array<Header>, responseString: String) {
                        // The TypeToken keeps the generic list type, so Gson builds
                        // FundAmountModel elements rather than untyped maps.
                        val funds = Gson().fromJson<ArrayList<FundAmountModel>>(responseString, object : TypeToken<ArrayList<FundAmountModel?>?>() {}.type)
                        listAdapter.update(funds)
                    }

                    override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable) {
                    }
                }
        )
    }
}
