/*
 * A chainable dialog whose setters always store their value in a field and, once the views exist,
 * also write it to them. onCreate finds the views and replays every stored value, so the setters
 * work the same before and after the dialog is first shown. Each button click goes to its listener
 * when one is set and otherwise dismisses the dialog. The warning type differs only in a red
 * title.
 */
package com.melsatra.smartkheti.starter.sweet_alert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.smartkheti.starter.R;

/** A plain dialog: title, content, and cancel and confirm buttons. */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    /**
     * Alert types passed to the constructor; only WARNING_TYPE changes how the dialog looks, and
     * any other value draws it like NORMAL_TYPE.
     */
    public static final int NORMAL_TYPE = 0;
    public static final int WARNING_TYPE = 3;

    private int mAlertType;
    private TextView mTitleTextView;
    private TextView mContentTextView;
    private Button mConfirmButton;
    private Button mCancelButton;
    /**
     * These values outlive the views: they are kept while the views are still null and applied
     * again in onCreate.
     */
    private String mTitleText;
    private String mContentText;
    private String mConfirmText;
    private String mCancelText;
    private boolean mShowCancel;
    private boolean mGravityLeft;
    /**
     * A null listener makes its button simply dismiss the dialog.
     */
    private OnSweetClickListener mConfirmClickListener;
    private OnSweetClickListener mCancelClickListener;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    /**
     * Back cancels the dialog, while a touch outside it does not.
     */
    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        mAlertType = alertType;
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sweet_alert_dialog);
        // The layout must hold these four ids; both buttons are wired to this dialog's onClick.
        mTitleTextView = (TextView) findViewById(R.id.title_text);
        mContentTextView = (TextView) findViewById(R.id.content_text);
        mConfirmButton = (Button) findViewById(R.id.confirm_button);
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mConfirmButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        if (mAlertType == WARNING_TYPE) {
            mTitleTextView.setTextColor(getContext().getResources().getColor(R.color.red));
        }
        // Replays values set before show; a null text leaves the layout's own text in place.
        setTitleText(mTitleText);
        setContentText(mContentText);
        setConfirmText(mConfirmText);
        setCancelText(mCancelText);
        showCancelButton(mShowCancel);
        // Gravity is only changed when asked for; otherwise the layout's gravity stays.
        if (mGravityLeft) {
            setTextGravityLeft();
        }
    }

    /**
     * Remembers the choice so onCreate can apply it when the view does not exist yet.
     */
    public SweetAlertDialog setTextGravityLeft() {
        mGravityLeft = true;
        if (mContentTextView != null) {
            mContentTextView.setGravity(Gravity.LEFT);
        }
        return this;
    }

    public SweetAlertDialog setTitleText(String text) {
        mTitleText = text;
        if (mTitleTextView != null && mTitleText != null) {
            mTitleTextView.setText(mTitleText);
        }
        return this;
    }

    /**
     * The content view is made VISIBLE only when a non-null text is applied, so with no content
     * text it keeps whatever visibility the layout gives it.
     */
    public SweetAlertDialog setContentText(String text) {
        mContentText = text;
        if (mContentTextView != null && mContentText != null) {
            mContentTextView.setText(mContentText);
            mContentTextView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        mConfirmText = text;
        if (mConfirmButton != null && mConfirmText != null) {
            mConfirmButton.setText(mConfirmText);
        }
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        mCancelText = text;
        if (mCancelButton != null && mCancelText != null) {
            mCancelButton.setText(mCancelText);
        }
        return this;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden cancel button takes no space; mShowCancel starts
     * false, so onCreate hides the button unless this was called with true.
     */
    public SweetAlertDialog showCancelButton(boolean isShow) {
        mShowCancel = isShow;
        if (mCancelButton != null) {
            mCancelButton.setVisibility(mShowCancel ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * The listener gets this dialog and replaces the default dismiss, so it must close the dialog
     * itself if it should close.
     */
    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id; a click from any other view does nothing.
        if (v.getId() == R.id.confirm_button) {
            if (mConfirmClickListener != null) {
                mConfirmClickListener.onClick(this);
            } else {
                dismiss();
            }
        } else if (v.getId() == R.id.cancel_button) {
            if (mCancelClickListener != null) {
                mCancelClickListener.onClick(this);
            } else {
                dismiss();
            }
        }
    }
}
