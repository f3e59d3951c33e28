/*
 * Renders one message row and passes two user actions to an outside listener. Construction
 * inflates the layout and wires the mark-read button to markRead and the whole row to openDetails.
 * Both handlers read the message last passed to bindData, so taps before binding, after binding
 * null, or with no listener do nothing. bindData sets the title font and the banner, hourglass and
 * mark-read visibility from the message's read, delete and mark-read flags.
 */
package com.android.vpn.adapters.items

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import com.android.vpn.databinding.MessageListItemBinding
import com.android.vpn.models.responses.MessageResponse

class MessageListItem @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Latest value given to bindData, null included; both click handlers read it when tapped.
     */
    private var message: MessageResponse? = null

    private var binding: MessageListItemBinding
    fun getListener(): MessageAction? {
        return listener
    }

    fun setListener(listener: MessageAction?) {
        this.listener = listener
    }

    interface MessageAction {
        fun markRead(message: MessageResponse)

        fun openDetails(message: MessageResponse)
    }

    /**
     * The handlers set up in init read this when a tap happens, so a listener set at any time
     * after construction takes effect.
     */
    private var listener: MessageAction? = null

    init {
        val inflater = LayoutInflater.from(context)
        binding = MessageListItemBinding.inflate(inflater, this, true)
        // The guard runs at click time; if the message or listener is null, the tap is ignored.
        binding.markRead.setOnClickListener { v: View? ->
            if (message != null && listener != null) {
                listener!!.markRead(message!!)
            }
        }

        binding.root.setOnClickListener { v: View? ->
            if (message != null && listener != null) {
                listener!!.openDetails(message!!)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun bindData(message: MessageResponse?) {
        this.message = message
        // The message is stored before this return, so a null message disables clicks but leaves
        // the old text and icons on screen.
        if (message == null) {
            return
        }
        binding.messageTitle.text = message.title
        // A read message gets the regular font and a hidden banner; any other value gets the bold
        // font and a visible banner.
        when (message.isRead) {
            true -> {
                binding.messageTitle.typeface = Typeface.createFromAsset(context.assets,
                        "fonts/OpenSans-Regular.ttf")
                binding.banner.visibility = View.INVISIBLE
            }
            else -> {
                binding.messageTitle.typeface = Typeface.createFromAsset(context.assets,
                        "fonts/OpenSans-Bold.ttf")
                binding.banner.visibility = View.VISIBLE
            }
        }
        // This runs after the read check on purpose: a message that cannot be deleted shows the
        // hourglass and hides the banner even when unread.
        when (message.canDelete) {
            false -> {
                binding.hourglass.visibility = View.VISIBLE
                binding.banner.visibility = View.INVISIBLE
            }
            else -> {
                binding.hourglass.visibility = View.INVISIBLE
            }
        }
        when {
            // The button shows only when canMarkRead is true and isRead is false; for example, an
            // unread message without canMarkRead gets GONE, which also frees its space.
            message.canMarkRead == true && message.isRead == false -> {
                binding.markRead.visibility = View.VISIBLE
            }
            else -> binding.markRead.visibility = View.GONE
        }
    }
}
