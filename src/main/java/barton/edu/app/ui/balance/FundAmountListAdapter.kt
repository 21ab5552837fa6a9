/*
 * Binds a list of FundAmountModel items to RecyclerView rows, and each row shows the currency and
 * the amount as text. The whole list is swapped by update, which tells the view that every row may
 * have changed.
 */
package barton.edu.app.ui.balance

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import barton.edu.app.R

class FundAmountListAdapter(private var list: List<FundAmountModel>) : RecyclerView.Adapter<FundAmountListAdapter.FundAmountViewHolder>() {

    /**
     * Keeps the given list reference rather than a copy, so that list becomes the adapter's data
     * source.
     */
    fun update(list: List<FundAmountModel>) {
        this.list = list
        notifyDataSetChanged();
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FundAmountViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.fund_amount_row, parent, false)
        return FundAmountViewHolder(v)
    }

    /**
     * The position indexes the current list, so it stays valid only while getItemCount reports
     * that same list's size.
     */
    override fun onBindViewHolder(holder: FundAmountViewHolder, position: Int) {
        val amountModel = list[position]
        holder.fund.text = (amountModel.currency)
        holder.amount.text = amountModel.amount.toString()
    }

    override fun getItemCount(): Int {
        return list.size
    }


    /**
     * Looks up the two TextViews once per inflated row, so binding only needs to set their text.
     */
    inner class FundAmountViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var fund: TextView = v.findViewById(R.id.currency)
        var amount: TextView = v.findViewById(R.id.amount)
    }
}
