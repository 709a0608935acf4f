/*
 * Shows one button whose label follows the active Facebook session: Logout while it is open, Login
 * otherwise. A tap closes an open session and clears its token, or opens one through
 * TrainerUtils.openFacebookSession with a callback that relabels the button each time the
 * session's state changes.
 */
package com.lansarex.free.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionState;
import com.lansarex.free.R;
import com.lansarex.free.util.TrainerUtils;

/**
 * Settings > Social accounts: logs in to Facebook or out of it.
 */
public class SocialAccountsFragment extends BaseMenuFragment implements View.OnClickListener {

    private Button mLoginButton;

    /**
     * Runs on every session state change, so the label also follows changes that arrive after
     * onClick has already returned and relabelled the button.
     */
    private final Session.StatusCallback mCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            updateButton();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.social_fragment, container, false);
        mLoginButton = (Button) view.findViewById(R.id.btn_login_logout);
        mLoginButton.setOnClickListener(this);
        updateButton();
        return view;
    }

    @Override
    public int getActionBarTitle() {
        return R.string.settings_social_accounts_string;
    }

    @Override
    public void onClick(View v) {
        Session session = getSession();
        if (session.isOpened()) {
            session.closeAndClearTokenInformation();
        } else {
            TrainerUtils.openFacebookSession(getActivity(), session, mCallback);
        }
        updateButton();
    }

    /**
     * Reuses the process-wide active session and creates and registers a new one only when none
     * exists, so onClick and updateButton always act on the same session.
     */
    private Session getSession() {
        Session session = Session.getActiveSession();
        if (session == null) {
            session = new Session(getActivity());
            Session.setActiveSession(session);
        }
        return session;
    }

    private void updateButton() {
        mLoginButton.setText(getSession().isOpened() ? R.string.logout_button_title : R.string.login_button_title);
    }
}
