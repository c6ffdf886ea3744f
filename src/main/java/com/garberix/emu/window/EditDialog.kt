/*
 * Provides a text-edit overlay as a plain fragment. newInstance stores the initial text under the
 * pass_text key, and initView reads it back to prefill the EditText. The commit view sends the
 * text to OnEditListener.commit only when it is non-blank after trimming; otherwise it shows a
 * toast. Tapping the outside view calls cancel. Both paths hide the soft keyboard, and the commit
 * text colour switches between light grey and green depending on whether the field is empty.
 */
package com.garberix.emu.window

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.garberix.base.common.BaseFragment
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.manager.hideInput
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.getColor
import com.garberix.base.sdk.getStringData
import com.garberix.base.sdk.passStringData
import com.garberix.emu.R

class EditDialog : BaseFragment() {
    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?) =
        inflater.createView(container, R.layout.fragment_edit)

    /**
     * The key here must match the one used in newInstance.
     */
    override fun initView(view: View) = EditViewHolder(view).bind(
        getStringData("pass_text")
    )

    private var listener: OnEditListener? = null

    /**
     * Unlike the dialog classes, this lambda ends with an assignment and so returns Unit; the call
     * cannot be chained.
     */
    fun setListener(listener: OnEditListener?) = let {
        this.listener = listener
    }

    private inner class EditViewHolder(view: View) : BaseViewHolder(view) {
        fun bind(passText: String?) {
            editText.setText(passText)
            commitView.setOnClickListener {
                val text = editText.text.toString()
                // The blank check uses the trimmed text, but commit receives readText(), which is
                // untrimmed. For example, "  ab " is committed as "  ab ".
                if (!TextUtils.isEmpty(text.trim())) {
                    listener?.commit(readText())
                    hideInput(currActivity)
                } else {
                    Toast.makeText(commitView.context, "内容不可为空", Toast.LENGTH_SHORT).show()
                }
            }
            outsideView.setOnClickListener {
                listener?.cancel()
                hideInput(currActivity)
            }
            // The watcher is added after setText, so prefilled text does not trigger a colour
            // change and the starting colour comes from the layout. The colour tracks emptiness
            // only: a field holding just spaces turns green, yet commit still rejects it.
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    Log.e("onTextChanged:",text?.length.toString())
                    if (text.isNullOrEmpty()){
                        commitView.setTextColor(getColor(R.color.gary_light))
                    }else{
                        commitView.setTextColor(getColor(R.color.green))
                    }
                }
            })
        }

        /**
         * These are declared below bind but initialized in the constructor, so they exist before
         * initView calls bind.
         */
        val editText: EditText = getView(R.id.etText)
        val commitView: TextView = getView(R.id.tvCommit)
        private val outsideView: View = getView(R.id.viewOut)
        private fun readText() = editText.text.toString()
    }




    interface OnEditListener {
        fun commit(text: String)
        fun cancel()
    }

    companion object {
        /**
         * Each call creates a new fragment, unlike the shared instances returned by the dialog
         * classes, and it carries its text in the fragment's data rather than in a companion
         * field.
         */
        fun newInstance(passText: String?) = let {
            val fragment = EditDialog()
            fragment.passStringData(passText, "pass_text")
            return@let fragment
        }
    }
}
