/*
 * Shows a list of TransactionModel values in a RecyclerView, with one row per model.
 * onCreateViewHolder inflates a row and keeps its five TextViews in a TransactionViewHolder.
 * onBindViewHolder then fills those views from the model at the given position. update replaces
 * the whole list instead of editing it.
 */
package barton.edu.app.ui.transaction

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import barton.edu.app.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TransactionListAdapter(
    private var list: List<TransactionModel>
) :RecyclerView.Adapter<TransactionListAdapter.TransactionViewHolder>(){

    inner class TransactionViewHolder(view: View): RecyclerView.ViewHolder(view) {
        var order: TextView = view.findViewById(R.id.order)
        var amount: TextView = view.findViewById(R.id.amount)
        var currency: TextView = view.findViewById(R.id.currency)
        var channel: TextView = view.findViewById(R.id.channel)
        var time: TextView = view.findViewById(R.id.time)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.transaction_row,
            parent,
            false
        )
        return TransactionViewHolder(itemView)
    }

    fun update(list: List<TransactionModel>){
        this.list = list
        // Every row is rebound because no per-item differences are computed.
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        val model = list[position]
        holder.order.text = model.orderIdPrimary
        holder.currency.text = model.currency
        holder.channel.text = model.channel
        holder.amount.text = model.amount.toString()
        // paidOn is treated as epoch milliseconds and shown in the device's locale and time zone;
        // for example, 0 shows as 1970-01-01 / 00:00 in UTC.
        val sdf = SimpleDateFormat("yyyy-MM-dd / HH:mm", Locale.getDefault())
        val dateString = sdf.format(Date(model.paidOn))
        holder.time.text = dateString
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
