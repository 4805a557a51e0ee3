/*
 * Security-answer step of password recovery: it shows the stored security question and checks the
 * typed answer against the stored answer in Prefs. A correct answer starts ChangePasswordActivity
 * and finishes the host activity. The toolbar up button and the back key pop this fragment off the
 * activity's back stack and hide the keyboard. onNext can be reached from the keyboard action or
 * the menu item, and each invalid answer leaves an error on the field.
 */
package com.cytezo.shareall.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.app.share.util.Prefs;
import com.cytezo.shareall.R;
import com.cytezo.shareall.activity.ChangePasswordActivity;

public class PassRecoveryFragment extends Fragment {

    private TextView tv_msg_ans;
    private EditText etPin_ans;


    @Override
    public void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
        // called.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_password_recovery, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The fragment's own toolbar becomes the action bar, and its up arrow arrives in
        // onOptionsItemSelected as android.R.id.home.
        activity.setSupportActionBar(mToolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        etPin_ans = (EditText) view.findViewById(R.id.etv_pin_ans);
        tv_msg_ans = (TextView) view.findViewById(R.id.tv_msg_ans);
        // Shows an empty label when no question has been stored.
        tv_msg_ans.setText(""+Prefs.getStringPref(getContext(), "PREF_SECURITY_QUESTION",""));
        etPin_ans.setOnEditorActionListener((TextView v, int actionId, KeyEvent keyEvent) -> {
            boolean handled = false;
            // Submits on the action id R.id.track, on IME_NULL (sent for the enter key) or on
            // Done.
            if (actionId == R.id.track || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                onNext();
                handled = true;
            }
            return handled;
        });
        // Lets the field hold focus so its key listener receives the back key. Only its release
        // closes the screen, so one press pops one entry.
        etPin_ans.setFocusableInTouchMode(true);
        etPin_ans.setOnKeyListener((View v, int keyCode, KeyEvent event) -> {
            boolean handled = false;
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                finishFragment();
                handled = true;
            }
            return handled;
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finishFragment();
                handled = true;
                break;
            case R.id.menu_next:
                onNext();
                handled = true;
                break;
            default:
                // Other menu items go to the default handling, whose result is returned.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
    /**
     * Pops the top entry of the activity's back stack, then hides the keyboard using the answer
     * field's window token.
     */
    private void finishFragment() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.popBackStack();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etPin_ans.getWindowToken(), 0);
    }
    private void onNext() {
        // Checks run in order and the first failure sets its error and stops: for "abc", the
        // 3-character length check fails before any comparison. The comparison with the stored
        // answer is exact and case-sensitive.
        String pass=etPin_ans.getText().toString();
        if (TextUtils.isEmpty(pass)) {
            etPin_ans.setError(getResources().getString(R.string.enter_password_answer));
        }else if (pass.length()< 4) {
            etPin_ans.setError(getResources().getString(R.string.answer_minimum_characters));
        }
        else if (!pass.equals(Prefs.getStringPref(getContext(), "PREF_SECURITY_ANSWER",""))) {
            etPin_ans.setError(getResources().getString(R.string.wrong_answer));
        }
        else {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etPin_ans.getWindowToken(), 0);
            Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
            startActivity(intent);
            // Finishing the host removes this screen from the task, so back from the
            // change-password screen does not return here.
            getActivity().finish();
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Reuses the change-password menu and retitles its next item to "done".
        inflater.inflate(R.menu.cml_change_password, menu);
        MenuItem menuNext = menu.findItem(R.id.menu_next);
        menuNext.setTitle(getResources().getString(R.string.done));
    }
}
