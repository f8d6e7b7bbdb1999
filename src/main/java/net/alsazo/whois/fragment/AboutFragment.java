/*
 * Shows the About screen with the app version. When the host reports that ads are on, the logo
 * becomes a hidden tap counter. Every fifth tap spins the logo and enlarges it a step. The 25th
 * tap asks the host activity, through OnFragmentInteractionListener, to turn ads off and shows a
 * snackbar. onAttach rejects any host that does not implement that interface, and onDetach drops
 * the reference.
 */
package net.alsazo.whois.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import net.alsazo.whois.R;

public class AboutFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    /**
     * Counts taps for the life of this fragment instance; it is never reset here.
     */
    private int ninjaTapCount = 0;

    private final int NINJA_TAP_THRESHOLD = 25;

    public AboutFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu removes the host's option items while this screen is shown.
        menu.clear();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast, so later calls such as shouldShowAds and setShouldShowAds on mListener can
        // rely on it.
        if(!(context instanceof OnFragmentInteractionListener)){
            throw new RuntimeException(context.toString()+" must implement OnFragmentInteractionListener");
        }

        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        TextView aboutVersion = view.findViewById(R.id.about_version);
        ImageView aboutLogo = view.findViewById(R.id.about_logo);

        aboutVersion.setText("v2.0.1");

        // With ads already off, no click listener is set and the logo ignores taps.
        if(mListener.shouldShowAds()){
            initNinjaTapper(aboutLogo);
        }
    }

    private void initNinjaTapper(ImageView aboutLogo){

        aboutLogo.setSoundEffectsEnabled(false);
        aboutLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Incremented before the check, so every tap after the 25th returns without
                // animating.
                ninjaTapCount++;

                if(ninjaTapCount > NINJA_TAP_THRESHOLD){
                    return;
                }

                if(!shouldShowAds()){
                    return;
                }

                float baseScaleX = 1f;
                // Scale step from the tap count: tap 5 gives 5/5/10 = 0.1, tap 10 gives 0.2, and
                // tap 25 gives 0.5. Below 5 it stays 1, but no animation runs then.
                if(ninjaTapCount >= 5){
                    float build = ((float) ninjaTapCount / 5);
                    baseScaleX = build/10;
                }

                // On every fifth tap the logo spins once and scales from base+0.9 to base+1, e.g.
                // 1.1 to 1.2 at tap 10. setFillAfter keeps the end scale, so the logo grows step
                // by step.
                if(ninjaTapCount % 5 == 0){
                    RotateAnimation rotateAnim = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
                    rotateAnim.setDuration(600);
                    rotateAnim.setRepeatCount(0);
                    rotateAnim.setRepeatMode(Animation.REVERSE);

                    ScaleAnimation scaleAnim = new ScaleAnimation(baseScaleX+1-.1f, baseScaleX+1, baseScaleX+1-.1f, baseScaleX+1, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
                    scaleAnim.setDuration(400);
                    scaleAnim.setRepeatCount(0);

                    AnimationSet animationSet = new AnimationSet(false);
                    animationSet.setFillAfter(true);
                    animationSet.addAnimation(rotateAnim);
                    animationSet.addAnimation(scaleAnim);

                    aboutLogo.startAnimation(animationSet);
                }

                // Tap 25 is also a multiple of five; this later startAnimation call replaces the
                // one just started.
                if(ninjaTapCount == NINJA_TAP_THRESHOLD){
                    mListener.setShouldShowAds(false);

                    Snackbar.make(getView(), R.string.msg_advertising_disabled, Snackbar.LENGTH_LONG).show();

                    // -1800 degrees is five turns backwards, while the scale falls from 1.5 back
                    // to normal size.
                    RotateAnimation rotateAnim = new RotateAnimation(0.0f, -1800.0f, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
                    rotateAnim.setDuration(600);
                    rotateAnim.setRepeatCount(0);
                    rotateAnim.setRepeatMode(Animation.REVERSE);

                    ScaleAnimation scaleAnim = new ScaleAnimation(baseScaleX+1, 1, baseScaleX+1, 1, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
                    scaleAnim.setDuration(600);
                    scaleAnim.setRepeatCount(0);

                    AnimationSet animationSet = new AnimationSet(false);
                    animationSet.setFillAfter(true);
                    animationSet.addAnimation(rotateAnim);
                    animationSet.addAnimation(scaleAnim);

                    aboutLogo.startAnimation(animationSet);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host here means a click arriving after detach would find mListener null.
        mListener = null;
    }

    private boolean shouldShowAds(){
        return true;
    }

    public interface OnFragmentInteractionListener {
        void setShouldShowAds(boolean shouldShow);
        boolean shouldShowAds();
    }

}
