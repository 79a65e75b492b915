/*
 * Composes a search field from an inflated layout: a text input, a clear-text button, a removable
 * tag and a tag view. It turns their events into calls on two optional listeners. Text changes
 * reach OnSearchBarListener through a TextWatcher that is registered only while the view is
 * attached to a window. Keyboard search or go actions ask that listener to run the search, and
 * clearing the input empties the text and then reports the click. ActionListener receives tag
 * removal and each touch-down on the input, and every listener call is skipped while its listener
 * is null.
 */
package com.velmetia.video.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.velmetia.video.R;
import com.velmetia.video.utils.InputMethodUtils;

public class SearchBar extends FrameLayout implements
        View.OnClickListener, View.OnKeyListener, TextView.OnEditorActionListener {

  private TextView mTagTextView;

  private TextView mClearTag;

  private ImageView mClearTextView;

  private AppCompatEditText mInputEditText;

  private OnSearchBarListener mSearchBarListener;

  private ActionListener mTagClearListener;

  public interface OnSearchBarListener {

    void onEditTextChanged(String text);

    void onEditTextEmpty();

    boolean onSearchAction();

    void onClearClicked();
  }

  /**
   * A no-op implementation whose onSearchAction returns false, so subclasses override only the
   * callbacks they need, and an unhandled search leaves the editor event to its default handling.
   */
  public static class SimpleOnSearchBarListener implements OnSearchBarListener {

    @Override
    public void onEditTextChanged(String text) {

    }

    @Override
    public void onEditTextEmpty() {

    }

    @Override
    public boolean onSearchAction() {
      return false;
    }

    @Override
    public void onClearClicked() {

    }
  }

  public SearchBar(Context context) {
    super(context);
    initView(context);
  }

  public SearchBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public SearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  public AppCompatEditText getInputEditText() {
    return mInputEditText;
  }

  private void initView(Context context) {

    // Inflating with this bar as the root attaches the layout's children to the bar, so the
    // findViewById calls below search inside it.
    View view = LayoutInflater.from(context).inflate(R.layout.search_bar_layout, this);

    mTagTextView = view.findViewById(R.id.search_bar_text);
    mClearTextView = view.findViewById(R.id.search_bar_clear);
    mInputEditText = view.findViewById(R.id.search_bar_edit);
    mClearTag = view.findViewById(R.id.clearTag);
    mClearTag.setOnClickListener(this);
    mClearTextView.setOnClickListener(this);
    mInputEditText.setOnClickListener(this);
    mInputEditText.setOnEditorActionListener(this);
    mInputEditText.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Each touch shows the cursor again after setSearchText hid it. Returning false lets the
        // input still process the touch as usual.
        mInputEditText.setCursorVisible(true);
        // Only ACTION_DOWN triggers onBarClick, so one tap gives one call rather than one per move
        // or up event.
        if(mTagClearListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
          mTagClearListener.onBarClick();
        }
        return false;
      }
    });
  }

  public void setCursorVisible(boolean visible) {
    mInputEditText.setCursorVisible(visible);
  }

  public void showClearTextBtn(boolean visible) {
    // INVISIBLE keeps the button's space in the layout, so hiding it does not shift the input.
    mClearTextView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  public void setSearchHint(String hint) {
    mInputEditText.setHint(hint);
  }

  public CharSequence getSearchHint() {
    return mInputEditText.getHint();
  }

  public String getSearchText() {
    return mInputEditText.getText().toString();
  }

  public void setSearchText(CharSequence text) {
    // While the watcher is attached, setText also fires onEditTextChanged or onEditTextEmpty. The
    // caret is then moved to the end and hidden until the next touch.
    mInputEditText.setText(text);
    setSelectionLocation();
    setCursorVisible(false);
  }

  public void setBlankTagBackground() {
    mTagTextView.setBackground(null);
  }

  public void setOnSearchBarListener(OnSearchBarListener searchBarListener) {
    mSearchBarListener = searchBarListener;
  }

  public OnSearchBarListener getSearchBarListener() {
    return mSearchBarListener;
  }

  @Override
  public void onClick(View v) {

    int id = v.getId();
    if (id == R.id.search_bar_clear) {
      clearInputData();
      showInputMethod();
    } else if (id == R.id.search_bar_edit) {
      showInputMethod();
    } else if (v.getId() == R.id.clearTag) {
      clearTag();
    }
  }

  private void clearTag() {
    mClearTag.setVisibility(View.GONE);
    if(mTagClearListener != null) mTagClearListener.onTagClear();
  }

  public void setClearTag(String text) {
    // Null or empty text hides the tag entirely; any other text shows the tag with that label.
    if(TextUtils.isEmpty(text)) {
      mClearTag.setVisibility(View.GONE);
    } else {
      mClearTag.setVisibility(View.VISIBLE);
      mClearTag.setText(text);
    }
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {

    // Only ACTION_DOWN is handled, so one Enter or Search press runs the search once instead of
    // again on release. The return value tells Android whether the key was consumed.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      if (keyCode == KeyEvent.KEYCODE_ENTER
          || keyCode == KeyEvent.KEYCODE_SEARCH) {
        if (mSearchBarListener != null) {
          return mSearchBarListener.onSearchAction();
        }
      }
    }
    return false;
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

    // Only the search and go editor actions run the search. Other actions, or a missing listener,
    // return false and keep the default editor behavior.
    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) { // search or go
      if (mSearchBarListener != null) {
        return mSearchBarListener.onSearchAction();
      }
    }
    return false;
  }

  private final TextWatcher textWatcher = new TextWatcher() {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

      // Typing "a" and then deleting it gives onEditTextChanged("a") and then onEditTextEmpty,
      // which shows and then hides the clear button.
      final String text = s.toString();
      if (TextUtils.isEmpty(text)) {
        mClearTextView.setVisibility(View.INVISIBLE);
        if (mSearchBarListener != null) {
          mSearchBarListener.onEditTextEmpty();
        }
      } else {
        mClearTextView.setVisibility(View.VISIBLE);
        if (mSearchBarListener != null) {
          mSearchBarListener.onEditTextChanged(text);
        }
      }
    }
  };

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Adding the watcher here and removing it on detach keeps one registration per attachment;
    // text set while detached does not reach the listener.
    mInputEditText.addTextChangedListener(textWatcher);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    mInputEditText.removeTextChangedListener(textWatcher);
  }

  /**
   * 清空输入框及数据
   */
  public void clearInputData() {
    if (mInputEditText != null) {
      // When the watcher is attached, emptying the text fires onEditTextEmpty first, so the
      // listener sees the empty state before onClearClicked.
      mInputEditText.setText("");
      if (mSearchBarListener != null) {
        mSearchBarListener.onClearClicked();
      }
    }
  }

  public void showInputMethod() {
    InputMethodUtils.showInputMethod(getContext(), mInputEditText);
  }

  public void hideInputMethod() {
    // Hiding is requested only when isImeShow reports the keyboard as shown.
    if (InputMethodUtils.isImeShow(getContext())) {
      InputMethodUtils.hideInputMethod(getContext(), mInputEditText);
    }
  }

  private void setSelectionLocation() {
    Editable ableText = mInputEditText.getText();
    if (ableText != null) {
      // Using the length as both selection ends puts a collapsed caret after the last character,
      // e.g. at 5 for "hello".
      Selection.setSelection(ableText, ableText.length());
    }
  }

  public void setActionListener(ActionListener listener) {
    mTagClearListener = listener;
  }

  public interface ActionListener {
    void onTagClear();
    void onBarClick();
  }

  public void hideTag() {
    mClearTag.setVisibility(View.GONE);
  }

}
