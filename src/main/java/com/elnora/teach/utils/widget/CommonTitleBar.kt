/*
 * A title bar that holds up to three elements (left, center and right) inside a RelativeLayout and
 * builds them from XML attributes when it is constructed. The init block runs in a fixed order: it
 * sets the default colors, sizes and padding, then loadAttributes reads the chosen element type
 * for each side, and then initMainViews creates the matching views and adds them with the left,
 * center or right layout params. Built text and image views send their clicks to onClick, which
 * passes them to the one OnTitleBarListener with an action code. Public setters can add more views
 * later or switch the right element between text and image.
 */
package com.elnora.teach.utils.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elnora.teach.R

/**
 * The constructor needs a non-null AttributeSet, so the bar is built from a layout or with
 * attributes supplied explicitly.
 */
class CommonTitleBar(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs), View.OnClickListener {
    /**
     * Holds one of the TYPE_LEFT_* values read from the leftType attribute; loadAttributes reads
     * only the fields that belong to this type.
     */
    private var leftType = 0 // left element type, default none
    private var leftText: String? = null
    private var leftTextSize = 0f
    private var leftTextColor: ColorStateList? = null
    private var leftImageResource = 0
    /**
     * A drawable resource id shown beside the left text; 0 means no drawable is attached.
     */
    private var leftDrawable = 0
    /**
     * Stored in pixels as a float (5f if the attribute is missing) and truncated to an Int when it
     * is applied.
     */
    private var leftDrawablePadding = 0f
    var leftImageButton: ImageView? = null
        private set
    var leftTextView: TextView? = null
        private set
    var leftCustomView: View? = null
        private set
    private var centerType = 0 //center type, default none
    private var centerText: String? = null
    private var centerTextSize = 0f
    /**
     * A packed color int, unlike the ColorStateList used by the left and right text, so the center
     * text has no per-state colors.
     */
    private var centerTextColor = 0
    var centerTextView: TextView? = null
        private set
    var centerCustomView: View? = null
        private set
    private var rightType = 0 // right type, default none
    private var rightText: String? = null
    private var rightTextSize = 0f
    private var rightTextColor: ColorStateList? = null
    private var rightImageResource = 0
    var rightImageButton: ImageView? = null
        private set
    var rightTextView: TextView? = null
        private set
    var rightCustomView: View? = null
        private set
    /**
     * Layout resource ids inflated for the custom types; each stays 0 when its type is not custom.
     */
    private var leftCustomViewRes = 0
    private var centerCustomViewRes = 0
    private var rightCustomViewRes = 0
    /**
     * Stays null until setListener is called; while it is null, onClick drops every click.
     */
    private var listener: OnTitleBarListener? = null
    private var leftPadding = 0
    private var rightPadding = 0
    //common value
    private var DEFAULT_PADDING = 0
    /**
     * Resolved to pixels at construction, when resources are already usable because the
     * RelativeLayout constructor has run.
     */
    private var DEFAULT_TEXTSIZE = resources.getDimension(R.dimen.sp_14)
    private var DEFAULT_TEXTCOLOR: ColorStateList? = null
    /**
     * Gives the view a fallback id only if it has none, then adds it beside any existing children.
     * It does not store the view in leftCustomView and does not remove a left element built from
     * XML.
     */
    fun setLeftView(leftView: View) {
        if (leftView.id == View.NO_ID) {
            leftView.id = R.id.title_bar_left_view
        }
        addView(leftView, leftLayoutParams)
    }

    /**
     * Works like setLeftView for the center, placing the view with centerLayoutParams.
     * centerCustomView is left as it was.
     */
    fun setCenterView(centerView: View) {
        if (centerView.id == View.NO_ID) {
            centerView.id = R.id.title_bar_center_view
        }
        addView(centerView, centerLayoutParams)
    }

    /**
     * Uses the caller's params as given, so no center rules are added unless the caller set them.
     */
    fun setCenterView(centerView: View, params: LayoutParams) {
        if (centerView.id == View.NO_ID) {
            centerView.id = R.id.title_bar_center_view
        }
        addView(centerView, params)
    }

    /**
     * Records the view in rightCustomView but, unlike setRightTextView and setRightImageButton,
     * leaves any right text view or image button in place.
     */
    fun setRightView(rightView: View) {
        if (rightView.id == View.NO_ID) {
            rightView.id = R.id.title_bar_right_view
        }
        rightCustomView = rightView
        addView(rightView, rightLayoutParams)
    }

    /**
     * set right text
     *
     * @param rightTextId - text string id
     * @param listener    - click listener
     * @return - right text view
     */
    fun setRightTextView(rightTextId: Int, listener: OnClickListener?): TextView {
        // Only the first call creates the view. That call also removes the image button and the
        // custom view, so a single right element remains. Later calls reuse the same view and only
        // replace its text and listener.
        if (rightTextView == null) {
            rightTextView = createRightTextView(context)
            if (rightImageButton != null) {
                removeView(rightImageButton)
                rightImageButton = null
            }
            if (rightCustomView != null) {
                removeView(rightCustomView)
                rightCustomView = null
            }
            addView(rightTextView, rightLayoutParams)
        }
        rightTextView!!.setText(rightTextId)
        // This listener replaces any earlier one on the view, so its clicks go here and not to
        // OnTitleBarListener through onClick; passing null clears it.
        rightTextView!!.setOnClickListener(listener)
        return rightTextView!!
    }

    /**
     * set right image
     *
     * @param rightImageId - image resource id
     * @param listener     - click listener
     * @return - right image button
     */
    fun setRightImageButton(rightImageId: Int, listener: OnClickListener?): ImageView {
        // Mirrors setRightTextView. The first call swaps out the right text view and custom view,
        // and later calls only change the image and the listener.
        if (rightImageButton == null) {
            rightImageButton = createRightImageButton(context)
            if (rightTextView != null) {
                removeView(rightTextView)
                rightTextView = null
            }
            if (rightCustomView != null) {
                removeView(rightCustomView)
                rightCustomView = null
            }
            addView(rightImageButton, rightLayoutParams)
        }
        rightImageButton!!.setImageResource(rightImageId)
        rightImageButton!!.setOnClickListener(listener)
        return rightImageButton!!
    }

    /**
     * Starts from rightImageResource, which is 0 unless XML chose the image type;
     * setRightImageButton replaces it right after. Horizontal padding uses rightPadding.
     */
    private fun createRightImageButton(context: Context): ImageView {
        val rightImageButton = ImageView(context)
        rightImageButton.id = R.id.title_bar_right_img
        rightImageButton.setImageResource(rightImageResource)
        rightImageButton.setBackgroundResource(R.drawable.ripple_tran_nomask)
        rightImageButton.setPadding(rightPadding, 0, rightPadding, 0)
        return rightImageButton
    }

    /**
     * Takes its color and size from XML when the right type was text, otherwise from the defaults
     * set in init. Padding always uses DEFAULT_PADDING, not rightPadding.
     */
    private fun createRightTextView(context: Context): TextView {
        val rightTextView = TextView(context)
        rightTextView.id = R.id.title_bar_right_txt
        rightTextView.setTextColor(rightTextColor)
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize)
        rightTextView.isSingleLine = true
        rightTextView.gravity = Gravity.CENTER
        rightTextView.setPadding(DEFAULT_PADDING, 0, DEFAULT_PADDING, 0)
        rightTextView.setBackgroundResource(R.drawable.ripple_tran_nomask)
        return rightTextView
    }

    fun setListener(listener: OnTitleBarListener) {
        this.listener = listener
    }

    /**
     * load attr set from XML layout file
     *
     * @param context
     * @param attrs
     */
    private fun loadAttributes(context: Context, attrs: AttributeSet) {
        // The typed array must be recycled after the last read, which happens at the end of this
        // method.
        val a = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleBar)
        //left element attr set
        leftType = a.getInt(R.styleable.CommonTitleBar_leftType, TYPE_LEFT_NONE)
        // Each branch reads only its own type's attributes. For example, leftType 2 reads the
        // image (defaulting to ic_tool_back) and its padding, and ignores leftText.
        when (leftType) {
            TYPE_LEFT_TEXTVIEW -> {
                leftText = a.getString(R.styleable.CommonTitleBar_leftText)
                // The hasValue check keeps the default color set in init when the attribute is
                // absent, instead of overwriting it with null.
                if (a.hasValue(R.styleable.CommonTitleBar_leftTextColor)) {
                    leftTextColor = a.getColorStateList(R.styleable.CommonTitleBar_leftTextColor)
                }
                leftTextSize = a.getDimension(R.styleable.CommonTitleBar_leftTextSize, DEFAULT_TEXTSIZE)
                leftDrawable = a.getResourceId(R.styleable.CommonTitleBar_leftDrawable, 0)
                leftDrawablePadding = a.getDimension(R.styleable.CommonTitleBar_leftDrawablePadding, 5f)
            }
            TYPE_LEFT_IMAGEBUTTON -> {
                leftImageResource = a.getResourceId(R.styleable.CommonTitleBar_leftImageResource, R.drawable.ic_tool_back)
                // The default is DEFAULT_PADDING, which init has already set, so the padding falls
                // back to dp_12 in pixels.
                leftPadding = a.getDimensionPixelOffset(R.styleable.CommonTitleBar_leftImageResourcePadding, DEFAULT_PADDING)
            }
            TYPE_LEFT_CUSTOM_VIEW -> leftCustomViewRes = a.getResourceId(R.styleable.CommonTitleBar_leftCustomViewRes, 0)
            else -> {
            }
        }
        //right element attr set
        rightType = a.getInt(R.styleable.CommonTitleBar_rightType, TYPE_RIGHT_NONE)
        // The right side is parsed the same way as the left. Its image resource defaults to 0, so
        // no image is shown unless one is given.
        when (rightType) {
            TYPE_RIGHT_TEXTVIEW -> {
                rightText = a.getString(R.styleable.CommonTitleBar_rightText)
                if (a.hasValue(R.styleable.CommonTitleBar_rightTextColor)) {
                    rightTextColor = a.getColorStateList(R.styleable.CommonTitleBar_rightTextColor)
                }
                rightTextSize = a.getDimension(R.styleable.CommonTitleBar_rightTextSize, DEFAULT_TEXTSIZE)
            }
            TYPE_RIGHT_IMAGEBUTTON -> {
                rightImageResource = a.getResourceId(R.styleable.CommonTitleBar_rightImageResource, 0)
                rightPadding = a.getDimensionPixelOffset(R.styleable.CommonTitleBar_rightImageResourcePadding, DEFAULT_PADDING)
            }
            TYPE_RIGHT_CUSTOM_VIEW -> rightCustomViewRes = a.getResourceId(R.styleable.CommonTitleBar_rightCustomView, 0)
            else -> {
            }
        }
        //center elment attr set
        centerType = a.getInt(R.styleable.CommonTitleBar_centerType, TYPE_CENTER_NONE)
        // The center text has its own fallbacks: a fixed gray color and the sp_16 dimension
        // instead of DEFAULT_TEXTSIZE.
        when (centerType) {
            TYPE_CENTER_TEXTVIEW -> {
                centerText = a.getString(R.styleable.CommonTitleBar_centerText)
                centerTextColor = a.getColor(R.styleable.CommonTitleBar_centerTextColor, Color.parseColor("#323232"))
                centerTextSize = a.getDimension(R.styleable.CommonTitleBar_centerTextSize, resources.getDimension(R.dimen.sp_16))
            }
            TYPE_CENTER_CUSTOM_VIEW -> centerCustomViewRes = a.getResourceId(R.styleable.CommonTitleBar_centerCustomViewRes, 0)
            TYPE_CENTER_NONE -> {
            }
            else -> {
            }
        }
        a.recycle()
    }

    /**
     * init view
     *
     * @param context
     */
    private fun initMainViews(context: Context) { // init left element
        // The elements are added left, then right, then center, so the center view is the last
        // child and draws over the others if they overlap.
        if (leftType != TYPE_LEFT_NONE) {
            initMainLeftViews(context)
        }
        // init right element
        if (rightType != TYPE_RIGHT_NONE) {
            initMainRightViews(context)
        }
        // init center element
        if (centerType != TYPE_CENTER_NONE) {
            initMainCenterViews(context)
        }
    }

    private fun initMainLeftViews(context: Context) {
        val leftParams = leftLayoutParams
        when (leftType) {
            TYPE_LEFT_TEXTVIEW -> {
                leftTextView = TextView(context)
                leftTextView!!.id = R.id.title_bar_left_txt
                leftTextView!!.text = leftText
                leftTextView!!.setTextColor(leftTextColor)
                leftTextView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize)
                // The text sits at the vertical middle of the full-height view and hugs its left
                // edge.
                leftTextView!!.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                leftTextView!!.isSingleLine = true
                // Routing the click to this bar lets onClick report it as ACTION_LEFT_TEXT.
                leftTextView!!.setOnClickListener(this)
                if (leftDrawable != 0) {
                    leftTextView!!.compoundDrawablePadding = leftDrawablePadding.toInt()
                    // On API 17 and later the drawable is placed at the start side, which follows
                    // right-to-left layouts. Older versions always place it on the left.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        leftTextView!!.setCompoundDrawablesRelativeWithIntrinsicBounds(leftDrawable, 0, 0, 0)
                    } else {
                        leftTextView!!.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, 0, 0, 0)
                    }
                }
                leftTextView!!.setPadding(DEFAULT_PADDING, 0, DEFAULT_PADDING, 0)
                addView(leftTextView, leftParams)
            }
            TYPE_LEFT_IMAGEBUTTON -> {
                leftImageButton = ImageView(context)
                leftImageButton!!.id = R.id.title_bar_left_img
                leftImageButton!!.setBackgroundResource(R.drawable.ripple_tran_nomask)
                leftImageButton!!.setImageResource(leftImageResource)
                leftImageButton!!.setPadding(leftPadding, 0, leftPadding, 0)
                leftImageButton!!.setOnClickListener(this)
                addView(leftImageButton, leftParams)
            }
            TYPE_LEFT_CUSTOM_VIEW -> {
                // Inflating with a null root drops the layout's own root params, so leftParams
                // decides the size and position.
                leftCustomView = LayoutInflater.from(context).inflate(leftCustomViewRes, null, false)
                // Keeps an id set in the custom layout and assigns the fallback id only when the
                // root has none.
                if (leftCustomView!!.id == NO_ID) {
                    leftCustomView!!.id = R.id.title_bar_left_custom
                }
                addView(leftCustomView, leftParams)
            }
            else -> {
            }
        }
    }

    private fun initMainRightViews(context: Context) {
        val rightParams = rightLayoutParams
        when (rightType) {
            // Shares createRightTextView with setRightTextView, but here clicks go through onClick
            // as ACTION_RIGHT_TEXT.
            TYPE_RIGHT_TEXTVIEW -> {
                rightTextView = createRightTextView(context)
                rightTextView!!.text = rightText
                rightTextView!!.setOnClickListener(this)
                addView(rightTextView, rightParams)
            }
            TYPE_RIGHT_IMAGEBUTTON -> {
                rightImageButton = createRightImageButton(context)
                rightImageButton!!.setOnClickListener(this)
                addView(rightImageButton, rightParams)
            }
            TYPE_RIGHT_CUSTOM_VIEW -> {
                // Inflated with a null root for the same reason as the left custom view, and never
                // given a click listener by this class.
                rightCustomView = LayoutInflater.from(context).inflate(rightCustomViewRes, null, false)
                if (rightCustomView!!.id == NO_ID) {
                    rightCustomView!!.id = R.id.title_bar_right_custom
                }
                addView(rightCustomView, rightParams)
            }
            else -> {
            }
        }
    }

    private fun initMainCenterViews(context: Context) {
        val centerParams = centerLayoutParams
        when (centerType) {
            TYPE_CENTER_TEXTVIEW -> {
                centerTextView = TextView(context)
                centerTextView!!.text = centerText
                centerTextView!!.setTextColor(centerTextColor)
                centerTextView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, centerTextSize)
                centerTextView!!.gravity = Gravity.CENTER
                centerTextView!!.isSingleLine = true
                // The width is capped at dp_192 so a long title scrolls as a single line instead
                // of pushing past the side elements.
                centerTextView!!.maxWidth = resources.getDimensionPixelOffset(R.dimen.dp_192)
                centerTextView!!.ellipsize = TextUtils.TruncateAt.MARQUEE
                // A limit of -1 makes the marquee repeat without end.
                centerTextView!!.marqueeRepeatLimit = -1
                // A marquee only animates while its view has focus, so the view is made focusable
                // and asks for focus.
                centerTextView!!.isFocusable = true
                centerTextView!!.isFocusableInTouchMode = true
                centerTextView!!.setOnClickListener(this)
                centerTextView!!.requestFocus()
                addView(centerTextView, centerParams)
            }
            TYPE_CENTER_CUSTOM_VIEW -> {
                centerCustomView = LayoutInflater.from(context).inflate(centerCustomViewRes, null, false)
                if (centerCustomView!!.id == NO_ID) {
                    centerCustomView!!.id = R.id.title_bar_center_custom
                }
                addView(centerCustomView, centerParams)
            }
            else -> {
            }
        }
    }

    /**
     * Every read builds a new LayoutParams object, so each added view gets its own instance. The
     * view wraps its width, fills the full height and is pinned to the left.
     */
    private val leftLayoutParams: LayoutParams
        private get() {
            val leftParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            leftParams.addRule(ALIGN_PARENT_TOP)
            leftParams.addRule(ALIGN_PARENT_LEFT)
            leftParams.addRule(CENTER_VERTICAL)
            return leftParams
        }

    /**
     * Same shape as the left params but pinned to the right edge.
     */
    private val rightLayoutParams: LayoutParams
        private get() {
            val rightParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            rightParams.addRule(ALIGN_PARENT_TOP)
            rightParams.addRule(ALIGN_PARENT_RIGHT)
            rightParams.addRule(CENTER_VERTICAL)
            return rightParams
        }

    /**
     * CENTER_IN_PARENT centers the view across the whole bar, however wide the side elements are.
     */
    private val centerLayoutParams: LayoutParams
        private get() {
            val centerParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            centerParams.addRule(ALIGN_PARENT_TOP)
            centerParams.addRule(CENTER_IN_PARENT)
            return centerParams
        }

    /**
     * Matches by identity against the built views. Custom views, and views whose listener was
     * replaced by a setter, never reach this method.
     */
    override fun onClick(v: View) {
        if (listener == null) {
            return
        }
        if (v === leftTextView) {
            listener!!.onClicked(v, ACTION_LEFT_TEXT)
        } else if (v === leftImageButton) {
            listener!!.onClicked(v, ACTION_LEFT_BUTTON)
        } else if (v === rightTextView) {
            listener!!.onClicked(v, ACTION_RIGHT_TEXT)
        } else if (v === rightImageButton) {
            listener!!.onClicked(v, ACTION_RIGHT_BUTTON)
        } else if (v === centerTextView) {
            listener!!.onClicked(v, ACTION_CENTER_TEXT)
        }
    }

    /**
     * action is one of the ACTION_* constants, which tells the caller which element was tapped.
     */
    interface OnTitleBarListener {
        /**
         * click callback
         *
         * @param v
         * @param action
         */
        fun onClicked(v: View, action: Int)
    }

    companion object {
        /**
         * These codes are the second argument passed to OnTitleBarListener.onClicked.
         */
        const val ACTION_LEFT_TEXT = 1
        const val ACTION_LEFT_BUTTON = 2
        const val ACTION_RIGHT_TEXT = 3
        const val ACTION_RIGHT_BUTTON = 4
        const val ACTION_CENTER_TEXT = 5

        /**
         * Compared with the integers read from the leftType, centerType and rightType attributes.
         * The custom type is 3 for the left and right but 2 for the center.
         */
        private const val TYPE_LEFT_NONE = 0
        private const val TYPE_LEFT_TEXTVIEW = 1
        private const val TYPE_LEFT_IMAGEBUTTON = 2
        private const val TYPE_LEFT_CUSTOM_VIEW = 3
        private const val TYPE_CENTER_NONE = 0
        private const val TYPE_CENTER_TEXTVIEW = 1
        private const val TYPE_CENTER_CUSTOM_VIEW = 2
        private const val TYPE_RIGHT_NONE = 0
        private const val TYPE_RIGHT_TEXTVIEW = 1
        private const val TYPE_RIGHT_IMAGEBUTTON = 2
        private const val TYPE_RIGHT_CUSTOM_VIEW = 3
    }

    /**
     * This block is placed after every property initializer, so it runs last. It must set the
     * defaults before loadAttributes uses them as fallbacks, and loadAttributes must finish before
     * initMainViews reads the resulting fields.
     */
    init {
        DEFAULT_TEXTCOLOR = ContextCompat.getColorStateList(context, R.color.title_text_selector)
        DEFAULT_PADDING = resources.getDimensionPixelSize(R.dimen.dp_12)
        leftTextColor = DEFAULT_TEXTCOLOR
        leftTextSize = DEFAULT_TEXTSIZE
        leftPadding = DEFAULT_PADDING
        rightTextColor = DEFAULT_TEXTCOLOR
        rightTextSize = DEFAULT_TEXTSIZE
        rightPadding = DEFAULT_PADDING
        loadAttributes(context, attrs)
        initMainViews(context)
    }
}
