/*
 * Builds the transaction list screen by inflating the layout and setting up a vertical
 * RecyclerView with dividers and a TransactionListAdapter that starts empty. It then sends an
 * authenticated request for the current user's payments. When that request succeeds, the JSON body
 * is parsed into TransactionModel objects and passed to the adapter, which redraws the list. The
 * adapter field has to be assigned before getTransactions is called, because the success callback
 * writes to it.
 */
package barton.edu.app.ui.transaction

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

class TransactionFragment : Fragment() {

    private lateinit var transactionViewModel: TransactionViewModel
    private lateinit var listAdapter: TransactionListAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so the same instance
        // is kept across configuration changes.
        transactionViewModel =
            ViewModelProviders.of(this).get(TransactionViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_transaction, container, false)
        listAdapter = TransactionListAdapter(arrayListOf())
        val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
        val linearLayoutManager = LinearLayoutManager(activity?.applicationContext)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        recyclerView.adapter = listAdapter
        // The request is started on every view creation, so recreating the view fetches the list
        // again.
        getTransactions()
        return root
    }

    private fun getTransactions() {
        var client = AsyncHttpClient()
        // Both the bearer token and the id in the request path are read from Singleton.user when
        // the request is sent.
        client.addHeader("Authorization", "Bearer "+ Singleton.user.auth)
        client.get(activity, "https://learnhub.example/api/userpay/"+Singleton.user.id, object : TextHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>, responseString: String) {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // TransactionModel items rather than untyped maps.
                var typeToken =  object : TypeToken<ArrayList<TransactionModel>>() {}.type
                val list = Gson().fromJson<ArrayList<TransactionModel>>(responseString, typeToken)
                // Gson returns null for an empty or "null" body, which shows as an empty list.
                listAdapter.update(list ?: arrayListOf())
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable) {
                // Failures are ignored; the list keeps its current contents.
            }
        })
    }
}
