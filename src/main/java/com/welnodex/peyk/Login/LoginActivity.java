/*
 * Runs the two-step login screen: onCreate shows a LoginPhoneFragment, and the fragments report
 * back through navigate, which this activity implements for them. Every fragment gets this
 * activity as its navigator before it is added, and showFragmentWithBackStack stacks each one on
 * top of the last and records it on the back stack under its class name. Actions from the phone
 * step bring in the code fragment, and the code step either opens MainActivity or returns to the
 * phone step.
 */
package com.welnodex.peyk.Login;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.welnodex.peyk.Public.MainActivity;
import com.welnodex.peyk.R;

import androidx.appcompat.app.AppCompatActivity;

import app.login.LoginCodeFragment;
import app.login.LoginPhoneFragment;
import app.login.NavigationListener;

public class LoginActivity extends AppCompatActivity implements NavigationListener {

    /**
     * Set to this activity in onCreate and given to each fragment as its navigator, so it must be
     * assigned before the first fragment is built.
     */
    public NavigationListener fragmentListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        fragmentListener = this;
        FragmentManager fragmentManager = getSupportFragmentManager();
        NavigationListener navigator = fragmentListener;
        int flags = LoginPhoneFragment.DEFAULT_FLAGS;
        Bundle arguments = new Bundle();
        LoginPhoneFragment targetFragment = new LoginPhoneFragment();
        targetFragment.navigator = navigator;
        targetFragment.setArguments(arguments);

        showFragmentWithBackStack(fragmentManager, targetFragment);
    }

    public void showFragmentWithBackStack(FragmentManager supportFragmentManager, Fragment targetFragment) {

        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        int frameLayoutId = R.id.LoginActivity_Fragmentlayout;
        int transitionStyle = 1;
        // add keeps the earlier fragment in the container beneath the new one; the class-name tag
        // is the same string used for the back-stack entry.
        transaction.add(frameLayoutId, targetFragment, targetFragment.getClass().getName());

        String name = targetFragment.getClass().getName();
        transaction.addToBackStack(name);
        transaction.commit();
    }


    @Override
    public void navigate(String action, Bundle bundle) {
        switch (action) {
            case "LoginPhoneFragment.next": {
                FragmentManager fragmentManager = getSupportFragmentManager();
                NavigationListener navigator = fragmentListener;
                LoginCodeFragment targetFragment = new LoginCodeFragment();
                targetFragment.navigator = navigator;
                // Whatever the phone step put in its bundle becomes the code fragment's arguments.
                targetFragment.setArguments(bundle);
                showFragmentWithBackStack(fragmentManager, targetFragment);

            }
            break;
            case "LoginCodeFragment.next":
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
                break;
            case "LoginCodeFragment.wrongnumber":
                // With the code fragment as the second entry, this pops it and returns to the
                // phone fragment instead of finishing.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // With exactly one entry, back closes the activity instead of leaving an empty frame.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
