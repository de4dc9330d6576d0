/*
 * Adds view binding, click wiring and launch helpers on top of DashboardActivity. onCreate
 * installs this instance's notifier, runs init_ to set prefs, register for view changes and get
 * the LocationManager, then runs the superclass onCreate and restores the previous notifier.
 * setContentView then fires onViewChanged, which looks up every view by id, collects the panel
 * labels, attaches click handlers and finally starts the weather and dashboard setup.
 * IntentBuilder_ builds an Intent for this activity from a Context, a platform Fragment or a
 * support Fragment and picks how to start it.
 */
package com.alteno.scooterdash;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.alteno.scooterdash.view.AbsolutePanelTextView;

import java.util.ArrayList;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DashboardActivity_ extends DashboardActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Each instance has its own notifier, so only this activity's listeners hear about its content
     * view changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the static registerOnViewChangedListener call in init_ register with this
        // instance's notifier. The previous notifier is put back afterwards so registrations made
        // elsewhere are not redirected here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so prefs and locationManager are already assigned when
        // the superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The notifier has been restored by now, but notifyViewChanged goes through the instance
        // field, so onViewChanged still fires.
        setContentView(R.layout.activity_dashboard);
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new Prefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after the layout is installed so the lookups see the new
        // hierarchy. Every setContentView call re-runs onViewChanged in full, including the
        // weather and init calls at its end.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These fields are assigned even when the lookup returns null, so superclass code must
        // tolerate a null view when the layout lacks the id.
        smsIndicator = hasViews.internalFindViewById(R.id.smsIndicator);
        ringIndicator = hasViews.internalFindViewById(R.id.ringIndicator);
        batteryIndicator = hasViews.internalFindViewById(R.id.batteryIndicator);
        compassIndicator = hasViews.internalFindViewById(R.id.compassIndicator);
        weatherView = hasViews.internalFindViewById(R.id.weatherView);
        windDirectionView = hasViews.internalFindViewById(R.id.windDirectionView);
        speedView = hasViews.internalFindViewById(R.id.speedView);
        logo = hasViews.internalFindViewById(R.id.logo);
        controlsView = hasViews.internalFindViewById(R.id.controlsView);
        dashBg = hasViews.internalFindViewById(R.id.dashBg);
        contentView = hasViews.internalFindViewById(R.id.contentView);
        // Only labels that were found are added, in the order wind, temp, heading, speed. The list
        // holds 0 to 4 entries, and indices shift if one is missing: without tempPanelLabel, the
        // heading label sits at index 1.
        ArrayList<AbsolutePanelTextView> list_panelViews = new ArrayList<AbsolutePanelTextView>();
        AbsolutePanelTextView view_windPanelLabel = hasViews.internalFindViewById(R.id.windPanelLabel);
        AbsolutePanelTextView view_tempPanelLabel = hasViews.internalFindViewById(R.id.tempPanelLabel);
        AbsolutePanelTextView view_headingPanelLabel = hasViews.internalFindViewById(R.id.headingPanelLabel);
        AbsolutePanelTextView view_speedPanelLabel = hasViews.internalFindViewById(R.id.speedPanelLabel);
        View view_settingsBtn = hasViews.internalFindViewById(R.id.settingsBtn);
        View view_dimBtn = hasViews.internalFindViewById(R.id.dimBtn);
        View view_resetBtn = hasViews.internalFindViewById(R.id.resetBtn);
        View view_exitBtn = hasViews.internalFindViewById(R.id.exitBtn);
        if (view_windPanelLabel!= null) {
            list_panelViews.add(view_windPanelLabel);
        }
        if (view_tempPanelLabel!= null) {
            list_panelViews.add(view_tempPanelLabel);
        }
        if (view_headingPanelLabel!= null) {
            list_panelViews.add(view_headingPanelLabel);
        }
        if (view_speedPanelLabel!= null) {
            list_panelViews.add(view_speedPanelLabel);
        }
        panelViews = list_panelViews;
        // Each handler is attached only if its view exists, so a layout without that id simply has
        // no handler instead of failing.
        if (contentView!= null) {
            contentView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DashboardActivity_.this.clickContent();
                }

            }
            );
        }
        if (view_settingsBtn!= null) {
            view_settingsBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DashboardActivity_.this.onSettingsClick();
                }

            }
            );
        }
        if (view_dimBtn!= null) {
            view_dimBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DashboardActivity_.this.dimScreen();
                }

            }
            );
        }
        if (smsIndicator!= null) {
            smsIndicator.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DashboardActivity_.this.resetSms();
                }

            }
            );
        }
        if (ringIndicator!= null) {
            ringIndicator.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DashboardActivity_.this.resetRings();
                }

            }
            );
        }
        if (view_resetBtn!= null) {
            view_resetBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DashboardActivity_.this.onResetClick();
                }

            }
            );
        }
        if (view_exitBtn!= null) {
            view_exitBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DashboardActivity_.this.onExitClick();
                }

            }
            );
        }
        // initWeather comes first because it creates the listener list and weather service that
        // registration and fetching rely on. init and getInitialWeather then run with all views
        // bound and all handlers attached.
        initWeather();
        init();
        getInitialWeather();
    }

    /**
     * Holds at most one fragment reference. Which constructor was used decides which start path
     * startForResult takes.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, DashboardActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder's context, so the fragment must already
            // be attached.
            super(fragment.getActivity(), DashboardActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), DashboardActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Priority runs support fragment, then platform fragment, then an Activity context,
            // then any other context. In that last case startActivity is used, so requestCode has
            // no effect. The support-fragment call does not pass lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // The returned starter wraps the builder's context, not the fragment.
            return new PostActivityStarter(context);
        }

    }

}
