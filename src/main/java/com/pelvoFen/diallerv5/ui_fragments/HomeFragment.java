/*
 * Runs the home screen's bottom tab bar, where each tab button swaps the fragment shown in the
 * activity's parentFrame container and gives itself the selected background. Each tab listener
 * first resets the contacts, recent, numpad and settings backgrounds so only the pressed one shows
 * its "_sel" drawable. It then checks which fragment fills parentFrame and calls FragmentChange
 * only when that fragment is of a different type. FragmentChange works on the activity's fragment
 * manager, so parentFrame must be in the activity's layout rather than inside this fragment.
 */
package com.pelvoFen.diallerv5.ui_fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelvoFen.diallerv5.R;

public class HomeFragment extends Fragment {
    /**
     * Bound in onViewCreated. The four tab listeners always set the backgrounds of contactsButton,
     * recentButton, numpadButton and SettingButton together.
     */
    private  Button contactsButton,recentButton,numpadButton,messagesButton,SettingButton;
    private  LinearLayout bottomBarLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_home,container,false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every id must exist in fragment_home. Otherwise findViewById returns null and the
        // setOnClickListener calls below throw.
        contactsButton = view.findViewById(R.id.contactsButton);
        recentButton = view.findViewById(R.id.recentsButton);
        numpadButton = view.findViewById(R.id.dialpadButton);
        messagesButton=view.findViewById(R.id.messagesButton);
        SettingButton=view.findViewById(R.id.settingsButton);
        bottomBarLayout=view.findViewById(R.id.bottomButtonLayout);


        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The pressed tab gets its "_sel" drawable and the other three are reset,
                // whichever tab was selected before.
                contactsButton.setBackgroundResource(R.drawable.tab_icons_contact_sel);
                recentButton.setBackgroundResource(R.drawable.tab_icons_recent);
                numpadButton.setBackgroundResource(R.drawable.tab_icons_keypad);
                SettingButton.setBackgroundResource(R.drawable.tab_icons_more);
                // Before any transaction has run, this can be null. Null fails the instanceof test
                // below, so a change still happens.
                Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.parentFrame);

                // Tapping the tab that is already shown skips the replace, so that screen is not
                // recreated or re-animated.
                if(!(currentFragment instanceof ContactsFragment))
                {
                    FragmentChange(new ContactsFragment());

                }



            }
        });

        recentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                contactsButton.setBackgroundResource(R.drawable.tab_icons_contact);
                recentButton.setBackgroundResource(R.drawable.tab_icons_recent_sel);
                numpadButton.setBackgroundResource(R.drawable.tab_icons_keypad);
                SettingButton.setBackgroundResource(R.drawable.tab_icons_more);
                Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.parentFrame);

                if(!(currentFragment instanceof RecentFragment))
                {
                    FragmentChange(new RecentFragment());

                }

            }
        });

        numpadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactsButton.setBackgroundResource(R.drawable.tab_icons_contact);
                recentButton.setBackgroundResource(R.drawable.tab_icons_recent);
                numpadButton.setBackgroundResource(R.drawable.tab_icons_keypad_sel);
                SettingButton.setBackgroundResource(R.drawable.tab_icons_more);
                Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.parentFrame);

                if(!(currentFragment instanceof NumpadFragment))
                {
                    FragmentChange(new NumpadFragment());

                }


            }
        });

        messagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        SettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactsButton.setBackgroundResource(R.drawable.tab_icons_contact);
                recentButton.setBackgroundResource(R.drawable.tab_icons_recent);
                numpadButton.setBackgroundResource(R.drawable.tab_icons_keypad);
                SettingButton.setBackgroundResource(R.drawable.tab_icons_more_sel);
                Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.parentFrame);

                if(!(currentFragment instanceof SettingsFragment))
                {
                    FragmentChange(new SettingsFragment());

                }

            }
        });

        // a recreated screen keeps the tab it had
        if (savedInstanceState == null) {
            FragmentChange(new NumpadFragment());
        }
    }

    /**
     * commit() is asynchronous, so the replace runs later on the main thread. No addToBackStack
     * call is made, so Back does not return to the previous tab. getActivity() must be non-null,
     * which means the fragment must be attached when this is called.
     */
    public  void  FragmentChange(Fragment selectedFragment){
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The first pair animates the incoming and outgoing fragments on this replace. The second
        // pair applies only on a back-stack pop.
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left,R.anim.enter_from_left,R.anim.exit_to_right);
        fragmentTransaction.replace(R.id.parentFrame,selectedFragment);
        fragmentTransaction.commit();
    }
}
