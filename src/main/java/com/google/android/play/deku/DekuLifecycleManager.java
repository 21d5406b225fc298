/*
 * Tracks the app's activity lifecycle and display changes and forwards them to a remote controller
 * service, reached by binding to a broker service in the com.android.vending package. initialize
 * registers this object for activity and display callbacks, and the first onActivityResumed starts
 * the binding. Each created, started, paused, stopped and destroyed callback writes the activity
 * class name and an empty Bundle into a request parcel and sends it with its own transaction code,
 * skipping the send while no controller is set. Resume work is deferred to a decor-view post so
 * that a window token exists; the window bounds and density are then sent. A debounced layout
 * listener and the display listener report later size changes, and failures are caught, logged and
 * reported through logToServer.
 */
package com.google.android.play.deku;

import util.text.StringLookup;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.UriMatcher;
import android.database.Cursor;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;

import com.google.android.play.deku.config.DekuFeatureFlags;
import com.google.android.play.deku.screencapture.ScreenCaptureManager;

import sidekick.BrokerService;
import sidekick.BrokerServiceConnection;
import sidekick.DisplayChangeTask;
import sidekick.ExperimentInfoDbHelper;
import sidekick.GameStateManager;
import sidekick.LifecycleCallback;
import sidekick.LifecycleCallbackImpl;
import sidekick.ParcelUtils;
import sidekick.ServiceController;
import sidekick.ServiceControllerProxy;
import sidekick.ServiceProxy;

/**
 * Manage lifecycle-related resources, callbacks with the Deku broker and controller services,
 * and other work that needs to be done on application or activity lifecycle events
 */
public class DekuLifecycleManager
    implements Application.ActivityLifecycleCallbacks, DisplayManager.DisplayListener {

  /**
   * Appended to the app's package name in initialize to form the content-provider authority whose
   * experiment-data path URI_MATCHER recognises.
   */
  public static final String AUTHORITY_SUFFIX = ".gpdeku.contentprovider0";
  public static final String PATH_EXPERIMENT_DATA = "sidekickexperimentdata";

  private static final int EXPERIMENT_INFO_URI = 1;
  /**
   * Static, so every manager instance shares it; until initialize adds the mapping, every URI
   * returns NO_MATCH and getExperimentDataCursor rejects it.
   */
  private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  private static final String TAG = "DekuLifecycleManager";
  public static final int MAX_BIND_ATTEMPTS = 5;
  /**
   * Debounce delay: each bounds change cancels the pending task and reschedules it, so a burst of
   * layout passes spaced under 200 ms yields one run, 200 ms after the last change.
   */
  private static final long WINDOW_SIZE_CHANGE_DEBOUNCE_MS = 200L;

  private final LifecycleCallbackImpl dekuControllerCallback;
  /**
   * The same connection instance is passed to bindService and unbindService, which lets unbind
   * release the binding that bind created.
   */
  private final ServiceConnection dekuConnection = new BrokerServiceConnection(this);

  /**
   * Public view of the private SDK check; true only on API 33 (TIRAMISU) or later.
   */
  public static boolean screenCaptureSupported() {
    return isScreenCaptureSupported();
  }

  // currentResumedActivity is the activity whose window is currently in focus in case
  // multiple activities appear to be resumed at the same time.
  private Activity currentResumedActivity = null;

  /**
   * Set only in the posted resume runnable and cleared in onActivityStopped; it is the source for
   * display id, bounds and density. Unlike currentResumedActivity, it is not cleared on pause.
   */
  private Activity activity = null;
  /**
   * Pause, stop and destroy compare class names against this value, not instances, so two
   * instances of the same activity class count as one for clearing activityInForeground.
   */
  private String lastResumedActivityName = null;
  private boolean activityInForeground = false;
  private BrokerService iDekuBrokerService = null;
  private ServiceController iDekuControllerService = null;
  /**
   * unbind acts only when this is true; it is cleared by resetConnection and otherwise changed
   * only through setBound.
   */
  private boolean isBound = false;

  /**
   * sendActivityResumed sends nothing unless this is true; it is cleared by resetConnection and
   * set through setConnected.
   */
  private boolean connected = false;

  /**
   * Counts bind calls; onActivityResumed binds only while this is 0, so automatic binding happens
   * once per manager, and any later attempt must go through bindToBroker.
   */
  private int bindAttempts = 0;
  private final Application application;

  private ScreenCaptureManager screenCaptureManager;

  private final ExperimentInfoDbHelper sidekickExperimentInfoManager;
  private final DisplayManager displayManager;
  private final Runnable windowBoundsChangedRunnable;
  private final View.OnLayoutChangeListener layoutChangeListener;

  // Above 0, the activity-resumed call is used instead of the window update call
  private int dekuPlayVersion = -1;

  /**
   * Created in initialize, so it is null before that; onActivityPaused checks for null.
   */
  private GameStateManager gameStateManager;

  private Handler mainThreadHandler;
  /**
   * Bounds and density recorded when the layout listener is attached; null and -1 mean nothing has
   * been recorded yet.
   */
  private Rect currentWindowBounds = null;
  private int currentDensityDpi = -1;

  /**
   * Creates a {@link DekuLifecycleManager} with the Application Context from a context.
   *
   * <p>Attach to the application's activity lifecycle callbacks in Application.onCreate via {@link
   * #initialize()}
   */
  public DekuLifecycleManager(Context context) {
    // The cast requires the application context to be an Application instance.
    this((Application) context.getApplicationContext());
  }

  /**
   * Builds the handler, display manager, database helper and listeners but registers nothing;
   * initialize must run before lifecycle and display events are delivered here.
   */
  public DekuLifecycleManager(Application application) {
    this.dekuControllerCallback = new LifecycleCallbackImpl(this);
    this.application = application;
    mainThreadHandler = new Handler(Looper.getMainLooper());
    // The service name comes from StringLookup, and the result is cast to DisplayManager.
    displayManager =
        (DisplayManager) application.getSystemService(StringLookup.get(1421));

    // Database helper at version 1 with the default cursor factory; getExperimentDataCursor
    // queries it.
    sidekickExperimentInfoManager =
        new ExperimentInfoDbHelper(
            application,
            StringLookup.get(1327),
            /* factory= */ null,
            /* version= */ 1);

    // Variant 0 is the debounced task. It is kept in a field so that the listener and
    // onActivityPaused can remove this exact instance from the handler.
    windowBoundsChangedRunnable = new DisplayChangeTask(this, 0);
    layoutChangeListener =
        (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
          // Unchanged bounds return early, so redundant layout passes don't restart the debounce
          // timer.
          if (left == oldLeft
              && top == oldTop
              && right == oldRight
              && bottom == oldBottom) {
            return;
          }
          mainThreadHandler.removeCallbacks(windowBoundsChangedRunnable);
          mainThreadHandler.postDelayed(windowBoundsChangedRunnable, WINDOW_SIZE_CHANGE_DEBOUNCE_MS);
        };
  }

  /**
   * Posts variant 1 of the task to the main thread only while an activity is in the foreground;
   * the check is made now, so the state may change before the task runs.
   */
  private synchronized void tryRegisterEnhancedLayoutChangeListener() {
    if (activityInForeground && activity != null) {
      mainThreadHandler.post(new DisplayChangeTask(this, 1));
    }
  }

  private void attachLayoutChangeListenerIfNeeded(Window w) {
    // Requires API 30 (R) or later and the enableSdkEnhancedWindowBoundsTracking flag, which
    // defaults to off.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
        && DekuFeatureFlags.isFeatureEnabled(
            /* feature= */ "enableSdkEnhancedWindowBoundsTracking", /* defaultValue= */ false)) {
      try {
        // Removing before adding keeps the listener from being registered twice on one decor view
        // when an activity resumes repeatedly.
        w.getDecorView().removeOnLayoutChangeListener(layoutChangeListener);
        w.getDecorView().addOnLayoutChangeListener(layoutChangeListener);
        // Records the bounds and density at attach time as the current values exposed through the
        // accessors.
        currentWindowBounds = getWindowBounds();
        currentDensityDpi = getDensityDpi();
      } catch (Throwable e) {
        Log.w(TAG, "Failed to attach layout change listener.", e);
      }
    }
  }

  /**
   * Captured in the posted resume runnable; sendActivityResumed sends nothing while it is null.
   * Pause and stop don't clear it, so it keeps the last activity's token.
   */
  private IBinder windowToken = null;

  /** Attach to the application's activity lifecycle callbacks. */
  public void initialize() {
    // All setup shares one try block, so an exception stops the later steps; for example, if
    // registerDisplayListener throws, the URI is never added and every cursor query is rejected.
    try {
      application.registerActivityLifecycleCallbacks(this);

      // Below API 33 the screen capture manager stays null, which the resume and stop paths check
      // for.
      if (isScreenCaptureSupported()) {
        screenCaptureManager = new ScreenCaptureManager(application);
      }

      gameStateManager = new GameStateManager(application);

      // Display callbacks are delivered on the main thread through mainThreadHandler.
      displayManager.registerDisplayListener(this, mainThreadHandler);

      URI_MATCHER.addURI(
          application.getPackageName() + AUTHORITY_SUFFIX,
          PATH_EXPERIMENT_DATA,
          EXPERIMENT_INFO_URI);
    } catch (Throwable e) {
      Log.w(TAG, StringLookup.get(39), e);
    }
  }

  /**
   * Returns null for a URI that doesn't match or on any failure; a matching URI returns whatever
   * queryExperimentInfo gives for the projection.
   */
  public synchronized Cursor getExperimentDataCursor(Uri uri, String[] projection) {
    try {
      if (URI_MATCHER.match(uri) != EXPERIMENT_INFO_URI) {
        Log.w(TAG, "Unsupported URI: " + uri);
        return null;
      }

      return sidekickExperimentInfoManager.queryExperimentInfo(projection);
    } catch (Throwable t) {
      Log.e(TAG, "Failed to query experiment info", t);
      return null;
    }
  }

  private static boolean isScreenCaptureSupported() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
  }

  //
  // ActivityLifecycleCallbacks implementation
  //

  @Override
  public synchronized void onActivityResumed(Activity resumedActivity) {
    try {
      Window window = resumedActivity.getWindow();
      // An activity without a window is ignored entirely, leaving the foreground state unchanged.
      if (window == null) {
        return;
      }
      // The current activity and the foreground flag are set at once, while activity and
      // windowToken wait for the posted runnable.
      currentResumedActivity = resumedActivity;
      lastResumedActivityName = resumedActivity.getClass().getName();
      activityInForeground = true;

      // Binds only on the first resume that has a window, because bind increments bindAttempts.
      if (bindAttempts == 0) {
        bind();
      }

      // The window token is read once the decor view has processed the posted runnable.
      window
          .getDecorView()
          .post(
              () -> {
                // The runnable runs later on the main thread, so it retakes the lock and rechecks
                // its activity. If A resumes and then B resumes before A's runnable runs, A's
                // runnable returns and only B's state is sent.
                synchronized (DekuLifecycleManager.this) {
                  try {
                    if (resumedActivity != currentResumedActivity || !activityInForeground) {
                      return;
                    }
                    activity = resumedActivity;
                    windowToken = window.getDecorView().getWindowToken();
                    // Sent before the listener is attached, using the activity and token just
                    // stored.
                    sendActivityResumed();
                    if (activityInForeground) {
                      attachLayoutChangeListenerIfNeeded(window);
                    }
                    try {
                      View rootView = window.getDecorView().getRootView();
                      if (screenCaptureManager != null && isScreenCaptureSupported()) {
                        screenCaptureManager.setRootView(rootView);
                      }
                    } catch (Throwable e) {
                      Log.w(TAG, "setRootView failed.", e);
                      // Each failure site reports its own code point, so the server can tell them
                      // apart.
                      logToServer(11, e);
                    }
                  } catch (Throwable e) {
                    Log.w(TAG, "getDecorView failed.", e);
                    logToServer(1, e);
                  }
                }
              });
    } catch (Throwable e) {
      Log.w(TAG, "onActivityResumed failed.", e);
      logToServer(3, e);
    }
  }

  @Override
  public synchronized void onActivityPaused(Activity activity) {
    try {
      // A late pause of an older activity doesn't clear a newer current activity.
      if (activity == currentResumedActivity) {
        currentResumedActivity = null;
      }

      String activityName = activity.getClass().getName();

      if (activityName.equals(lastResumedActivityName)) {
        activityInForeground = false;
      }

      try {
        Window w = activity.getWindow();
        if (w != null) {
          w.getDecorView().removeOnLayoutChangeListener(layoutChangeListener);
        }
      } catch (Throwable e) {
        Log.w(TAG, "Failed to remove layout change listener.", e);
      }

      // Cancels any pending debounced bounds task, so it doesn't run after the activity has
      // paused.
      mainThreadHandler.removeCallbacks(windowBoundsChangedRunnable);

      // The pause is sent with code 6 only when a controller is set. The game state manager is
      // paused in the same branch under its own monitor, so without a controller its onPause is
      // never called.
      if (iDekuControllerService != null) {
        Bundle info = Bundle.EMPTY;
        ServiceProxy proxy = (ServiceControllerProxy) iDekuControllerService;
        Parcel data = proxy.newRequestParcel();
        data.writeString(activityName);
        ParcelUtils.writeParcelable(data, info);
        proxy.transact(6, data);
        if (gameStateManager != null) {
          synchronized (gameStateManager) {
            gameStateManager.onPause();
          }
        }
      }
    } catch (Throwable e) {
      Log.w(TAG, "onActivityPaused failed.", e);
      logToServer(6, e);
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

  @Override
  public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    try {
      String activityName = activity.getClass().getName();
      // Without a controller the creation event is dropped, not queued; otherwise it is sent with
      // code 3.
      if (iDekuControllerService == null) {
        return;
      }
      Bundle info = Bundle.EMPTY;
      ServiceProxy proxy = (ServiceControllerProxy) iDekuControllerService;
      Parcel data = proxy.newRequestParcel();
      data.writeString(activityName);
      ParcelUtils.writeParcelable(data, info);
      proxy.transact(3, data);
    } catch (Throwable e) {
      Log.w(TAG, "onActivityCreated failed.", e);
      logToServer(5, e);
    }
  }

  @Override
  public synchronized void onActivityStarted(Activity activity) {
    try {
      String activityName = activity.getClass().getName();
      // Dropped without a controller; otherwise sent with code 4.
      if (iDekuControllerService == null) {
        return;
      }
      Bundle info = Bundle.EMPTY;
      ServiceProxy proxy = (ServiceControllerProxy) iDekuControllerService;
      Parcel data = proxy.newRequestParcel();
      data.writeString(activityName);
      ParcelUtils.writeParcelable(data, info);
      proxy.transact(4, data);
    } catch (Throwable e) {
      Log.w(TAG, "onActivityStarted failed.", e);
      logToServer(4, e);
    }
  }

  @Override
  public synchronized void onActivityStopped(Activity activity) {
    try {
      // Compares the field with the parameter. Only stopping the activity last processed clears it
      // and, with the enableScreenCaptureDetachedViewFix flag on, detaches the capture root view.
      if (this.activity == activity) {
        this.activity = null;
        if (screenCaptureManager != null
            && isScreenCaptureSupported()
            && DekuFeatureFlags.isFeatureEnabled(
                /* feature= */ "enableScreenCaptureDetachedViewFix", /* defaultValue= */ false)) {
          screenCaptureManager.setRootView(null);
        }
      }
      String activityName = activity.getClass().getName();
      // Foreground is cleared before the controller check, so it changes even with no connection;
      // the stop event uses code 7.
      if (activityName.equals(lastResumedActivityName)) {
        activityInForeground = false;
      }
      if (iDekuControllerService == null) {
        return;
      }
      Bundle info = Bundle.EMPTY;
      ServiceProxy proxy = (ServiceControllerProxy) iDekuControllerService;
      Parcel data = proxy.newRequestParcel();
      data.writeString(activityName);
      ParcelUtils.writeParcelable(data, info);
      proxy.transact(7, data);
    } catch (Throwable e) {
      Log.w(TAG, "onActivityStopped failed.", e);
      logToServer(7, e);
    }
  }

  @Override
  public synchronized void onActivityDestroyed(Activity activity) {
    try {
      String activityName = activity.getClass().getName();
      // Same name rule as pause and stop; the destroy event uses code 8.
      if (activityName.equals(lastResumedActivityName)) {
        activityInForeground = false;
      }
      if (iDekuControllerService == null) {
        return;
      }
      Bundle info = Bundle.EMPTY;
      ServiceProxy proxy = (ServiceControllerProxy) iDekuControllerService;
      Parcel data = proxy.newRequestParcel();
      data.writeString(activityName);
      ParcelUtils.writeParcelable(data, info);
      proxy.transact(8, data);
    } catch (Throwable e) {
      Log.w(TAG, "onActivityDestroyed failed.", e);
      logToServer(8, e);
    }
  }

  /**
   * Does nothing without a controller. Otherwise it sends code 2 with the code point, the
   * exception class name, the stack trace and an empty bundle. Errors raised here are only logged,
   * so reporting never calls itself.
   */
  public void logToServer(int codePoint, Throwable e) {
    if (iDekuControllerService != null) {
      try {
        String exceptionName = e.getClass().getName();
        String exceptionString = Log.getStackTraceString(e);
        Bundle info = Bundle.EMPTY;
        ServiceProxy proxy = (ServiceControllerProxy) iDekuControllerService;
        Parcel data = proxy.newRequestParcel();
        data.writeInt(codePoint);
        data.writeString(exceptionName);
        data.writeString(exceptionString);
        ParcelUtils.writeParcelable(data, info);
        proxy.transact(2, data);
      } catch (Throwable innerError) {
        Log.w(TAG, StringLookup.get(519) + innerError.getMessage());
      }
    }
  }

  /**
   * The counter increases before binding, so a failed attempt still counts and onActivityResumed
   * won't retry. isBound is not set here, and bindService's result is not checked.
   */
  private synchronized void bind() {
    try {
      bindAttempts++;
      Intent brokerIntent = new Intent("com.google.android.play.deku.action.BIND_DEKU_BROKER_SERVICE");
      brokerIntent.setPackage("com.android.vending");

      // BIND_AUTO_CREATE starts the broker service if it is not already running.
      application.bindService(brokerIntent, dekuConnection, Context.BIND_AUTO_CREATE);
    } catch (Throwable e) {
      Log.w(TAG, "bind failed.", e);
    }
  }

  /**
   * Returns -1 when there is no activity or window, or when the lookup throws, for example because
   * the decor view has no display yet.
   */
  private synchronized int getDisplayId() {
    try {
      if (activity == null) {
        return -1;
      }

      // window can be null for the lifecycle time before we have
      // an attached window.
      if (activity.getWindow() != null) {
        return activity.getWindow().getDecorView().getDisplay().getDisplayId();
      }
    } catch (Throwable e) {
      Log.w(TAG, "getDisplayId failed.", e);
    }
    return -1;
  }

  /**
   * Reads densityDpi from a context created for the activity's display; returns -1 below API 30,
   * with no activity or display, or on error.
   */
  private synchronized int getDensityDpi() {
    try {
      if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        Display d = activity.getDisplay();
        if (d != null) {
          return activity.createDisplayContext(d).getResources().getDisplayMetrics().densityDpi;
        }
      }
    } catch (Throwable e) {
      Log.w(TAG, "getDensityDpi failed.", e);
    }
    return -1;
  }

  /**
   * Returns the current window-metrics bounds on API 30 or later; returns null otherwise or on
   * error.
   */
  private synchronized Rect getWindowBounds() {
    try {
      if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        return activity
            .getWindowManager()
            .getCurrentWindowMetrics()
            .getBounds();
      }
    } catch (Throwable e) {
      Log.w(TAG, "getWindowBounds failed.", e);
    }
    return null;
  }

  /**
   * Clears both services and both flags, so the lifecycle callbacks stop sending until they are
   * set again; also clears the feature-flag bundle.
   */
  private synchronized void resetConnection() {
    try {
      isBound = false;
      connected = false;
      iDekuBrokerService = null;
      iDekuControllerService = null;
      DekuFeatureFlags.setFeatureFlagsBundle(null);
    } catch (Throwable e) {
      Log.w(TAG, "resetConnection failed.", e);
    }
  }

  /**
   * State is reset before unbindService, so even if unbinding throws, the manager no longer treats
   * itself as bound or connected.
   */
  private synchronized void unbind() {
    try {
      if (isBound) {
        resetConnection();
        application.unbindService(dekuConnection);
      }
    } catch (Throwable e) {
      Log.w(TAG, "unbind failed.", e);
    }
  }

  /**
   * Requires a connection, a controller, a window token and a foreground activity. If
   * dekuPlayVersion is above 0, it sends code 5 with the name, then the token and a bounds/dpi
   * bundle. Otherwise it sends code 1 with the token and a bundle that also holds the name; the
   * default of -1 takes this path.
   */
  private synchronized void sendActivityResumed() {
    try {
      if (!connected
          || iDekuControllerService == null
          || windowToken == null
          || !activityInForeground) {
        return;
      }
      final Bundle outBundle = new Bundle();
      Rect bounds = getWindowBounds();
      int dpi = getDensityDpi();
      if (dekuPlayVersion > 0) {
        if (bounds != null) {
          outBundle.putParcelable("windowBounds", bounds);
        }
        if (dpi != -1) {
          outBundle.putInt("densityDpi", dpi);
        }
        if (iDekuControllerService == null || windowToken == null) {
          return;
        }

        ServiceProxy proxy = (ServiceControllerProxy) iDekuControllerService;
        Parcel data = proxy.newRequestParcel();
        // A null name is written as an empty string, so the parcel layout stays fixed.
        data.writeString(lastResumedActivityName != null ? lastResumedActivityName : "");
        data.writeStrongBinder(windowToken);
        ParcelUtils.writeParcelable(data, outBundle);
        proxy.transact(5, data);
      } else {
        if (lastResumedActivityName != null) {
          outBundle.putString("activityName", lastResumedActivityName);
        }
        if (bounds != null) {
          outBundle.putParcelable("windowBounds", bounds);
        }
        if (dpi != -1) {
          outBundle.putInt("densityDpi", dpi);
        }
        if (iDekuControllerService != null && windowToken != null) {
          ServiceProxy proxy = (ServiceControllerProxy) iDekuControllerService;
          Parcel data = proxy.newRequestParcel();
          data.writeStrongBinder(windowToken);
          ParcelUtils.writeParcelable(data, outBundle);
          proxy.transact(1, data);
        }
      }
    } catch (Throwable e) {
      // The error code follows the protocol in use: 3 for the resumed call, 2 for the window
      // update.
      if (dekuPlayVersion > 0) {
        Log.w(TAG, "onActivityResumed failed.", e);
        logToServer(3, e);
      } else {
        Log.w(TAG, "onWindowUpdated failed.", e);
        logToServer(2, e);
      }
    }
  }

  @Override
  public void onDisplayAdded(int displayId) {}

  @Override
  public void onDisplayRemoved(int displayId) {}

  /**
   * Forwards only when bounds and density are available and the changed display is the one showing
   * the tracked activity. For example, a change on display 2 while the activity is on display 0 is
   * dropped; a forwarded change is sent with code 9 as bounds, dpi and an empty bundle.
   */
  @Override
  public synchronized void onDisplayChanged(int displayId) {
    try {
      Rect bounds = getWindowBounds();
      int dpi = getDensityDpi();
      if (iDekuControllerService == null || bounds == null || dpi == -1) {
        return;
      }
      if (displayId != getDisplayId() || iDekuControllerService == null) {
        return;
      }
      final Bundle outBundle = Bundle.EMPTY;
      ServiceProxy proxy = (ServiceControllerProxy) iDekuControllerService;
      Parcel data = proxy.newRequestParcel();
      ParcelUtils.writeParcelable(data, bounds);
      data.writeInt(dpi);
      ParcelUtils.writeParcelable(data, outBundle);
      proxy.transact(9, data);
    } catch (Throwable e) {
      Log.w(TAG, "onDisplayChanged failed.", e);
      logToServer(12, e);
    }
  }

  /**
   * Returns the same callback object as getDekuControllerCallback.
   */
  public LifecycleCallback getDekuControllerCallbackForTesting() {
    return dekuControllerCallback;
  }

  public boolean getActivityInForeground() {
    return activityInForeground;
  }

  public String getLastResumedActivityName() {
    return lastResumedActivityName;
  }

  public IBinder getWindowToken() {
    return windowToken;
  }

  /**
   * Same counter as getBindAttemptCount.
   */
  public int getBinderAttempts() {
    return bindAttempts;
  }

  public void setScreenCaptureManagerForTesting(ScreenCaptureManager screenCaptureManager) {
    this.screenCaptureManager = screenCaptureManager;
  }

  public void setGameStateManagerForTesting(GameStateManager gameStateManager) {
    this.gameStateManager = gameStateManager;
  }


  public final GameStateManager getGameStateManager() {
    return gameStateManager;
  }


  public final Rect getCurrentWindowBounds() {
    return currentWindowBounds;
  }


  public final void setCurrentWindowBounds(Rect rect) {
    currentWindowBounds = rect;
  }


  public final int getCurrentDensityDpi() {
    return currentDensityDpi;
  }


  public final void setCurrentDensityDpi(int densityDpi) {
    currentDensityDpi = densityDpi;
  }


  /** Attaches the layout change listener to the window of the current foreground activity. */
  public final void registerEnhancedLayoutChangeListener() {
    // Requires the processed activity to still be the current resumed one, so a task posted for an
    // older activity does nothing.
    synchronized (this) {
      if (!activityInForeground || activity == null || currentResumedActivity != activity) {
        return;
      }
      Window w = activity.getWindow();
      if (w != null) {
        attachLayoutChangeListenerIfNeeded(w);
      }
    }
  }


  /**
   * Public wrappers for the private helpers; each wrapper takes the lock that its target method
   * takes.
   */
  public final void dispatchActivityResumed() {
    sendActivityResumed();
  }


  public final void bindToBroker() {
    bind();
  }


  public final void unbindFromBroker() {
    unbind();
  }


  public final void resetConnectionState() {
    resetConnection();
  }


  public final Rect getWindowBoundsSnapshot() {
    return getWindowBounds();
  }


  public final int getDensityDpiValue() {
    return getDensityDpi();
  }


  public final void requestEnhancedLayoutChangeListener() {
    tryRegisterEnhancedLayoutChangeListener();
  }


  public final LifecycleCallbackImpl getDekuControllerCallback() {
    return dekuControllerCallback;
  }


  public final boolean isActivityInForeground() {
    return activityInForeground;
  }


  /**
   * These setters change the connection state that sendActivityResumed, unbind and the lifecycle
   * callbacks read; resetConnection clears the same fields.
   */
  public final BrokerService getDekuBrokerService() {
    return iDekuBrokerService;
  }


  public final void setDekuBrokerService(BrokerService svc) {
    iDekuBrokerService = svc;
  }


  public final ServiceController getDekuControllerService() {
    return iDekuControllerService;
  }


  public final void setDekuControllerService(ServiceController ctrl) {
    iDekuControllerService = ctrl;
  }


  public final void setBound(boolean value) {
    isBound = value;
  }


  public final void setConnected(boolean value) {
    connected = value;
  }


  public final int getBindAttemptCount() {
    return bindAttempts;
  }


  /**
   * Starts at -1, so the window-update protocol (code 1) is used until a positive version is set.
   */
  public final int getDekuPlayVersion() {
    return dekuPlayVersion;
  }


  public final void setDekuPlayVersion(int version) {
    dekuPlayVersion = version;
  }


  /**
   * Bound to the main looper; both the debounce task and the display listener run on it.
   */
  public final Handler getMainThreadHandler() {
    return mainThreadHandler;
  }


  public final Application getApplication() {
    return application;
  }


  public final ScreenCaptureManager getScreenCaptureManager() {
    return screenCaptureManager;
  }


  /**
   * Returns the database helper that getExperimentDataCursor queries.
   */
  public final ExperimentInfoDbHelper getSidekickExperimentInfoManager() {
    return sidekickExperimentInfoManager;
  }
}
