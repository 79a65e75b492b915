/*
 * Exposes VideoPlayerView to React Native as a native component. createViewInstance builds each
 * view and hooks it to the host lifecycle. addEventEmitters installs a callback that turns player
 * events into JS events aimed at that view's tag. The @ReactProp setters pass JS props on to the
 * view, and getCommandsMap and receiveCommand turn named JS commands into player calls. Event
 * names sent in the callback must match the keys in getExportedCustomBubblingEventTypeConstants,
 * and command ids must match between getCommandsMap and receiveCommand.
 */
package com.velmetia.video.modules;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.velmetia.video.business.video.VideoCallback;
import com.velmetia.video.business.video.VideoPlayerView;

import java.util.Map;

import javax.annotation.Nullable;

public class FYVRCTVideoPlayerManager extends ViewGroupManager<VideoPlayerView> {

  /**
   * Integer ids for the imperative commands. JS sends them by name through getCommandsMap, and
   * receiveCommand switches on the same values, so each id must stay unique and be listed in both
   * places.
   */
  private static final int COMMAND_PLAY = 1;
  private static final int COMMAND_PLAY_WITH_URL = 2;
  private static final int COMMAND_PLAY_WITH_VIDEO_ID = 3;
  private static final int COMMAND_PAUSE = 4;
  private static final int COMMAND_STOP = 5;
  private static final int COMMAND_FULL_SCREEN = 6;
  private static final int COMMAND_ORIGIN_SCREEN = 7;
  private static final int COMMAND_RESUME = 8;

  /**
   * Returned by getName as the component name registered on the JS side.
   */
  private static final String CONSTANT_VIDEO_PLAYER = "FYVRCTVideoPlayerManager";

  private ReactApplicationContext mReactContext;

  public FYVRCTVideoPlayerManager(ReactApplicationContext reactContext) {
    mReactContext = reactContext;
  }

  @Override
  protected VideoPlayerView createViewInstance(ThemedReactContext reactContext) {
    // The player is built from the host activity rather than the themed context, and then handed
    // the themed context so it can reach the bridge.
    VideoPlayerView videoPlayerView = new VideoPlayerView(reactContext.getCurrentActivity());
    // The view must implement the lifecycle listener interface for this call to compile, so it is
    // told when the host resumes, pauses or is destroyed.
    reactContext.addLifecycleEventListener(videoPlayerView);
    videoPlayerView.setReactContext(reactContext);

    return videoPlayerView;
  }

  @Override
  protected void addEventEmitters(final ThemedReactContext reactContext, final VideoPlayerView view) {
    // The base emitters are added first, and the player callback is layered on top.
    super.addEventEmitters(reactContext, view);

    // Each callback builds a fresh payload map and sends it with receiveEvent under view.getId(),
    // so only the JS component that owns this view gets the event. The eleven names used here are
    // the eleven keys registered as bubbling events below.
    view.setVideoListener(new VideoCallback() {
      @Override
      public void onDidChangedVideoResolution() {
        WritableMap event = Arguments.createMap();
        WritableMap map = Arguments.createMap();
        // The payload is nested, so a 1920x1080 video produces {resolution: {width: 1920, height:
        // 1080}}.
        map.putInt("width", view.getResolution().getWidth());
        map.putInt("height", view.getResolution().getHeight());
        event.putMap("resolution", map);
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(),
                "onDidChangedVideoResolution", event);
      }

      @Override
      public void onWillChangeScreenDisplay() {
        WritableMap event = Arguments.createMap();
        // The flag is read from the view when the callback fires, so the event carries whatever
        // full-screen state the view holds at that moment.
        event.putBoolean("isFullScreen", view.getFullScreen());
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(),
                "onWillChangeScreenDisplay", event);
      }

      @Override
      public void onDidChangedScreenDisplay() {
        WritableMap event = Arguments.createMap();
        event.putBoolean("isFullScreen", view.getFullScreen());
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(),
                "onDidChangedScreenDisplay", event);
      }

      @Override
      public void onVideoStartToLoad() {
        WritableMap event = Arguments.createMap();
        // Events without data still send an empty map rather than null.
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(),
                "onVideoStartToLoad", event);
      }

      @Override
      public void onVideoDidLoad() {
        WritableMap event = Arguments.createMap();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(),
                "onVideoDidLoad", event);
      }

      @Override
      public void onVideoBuffer() {
        WritableMap event = Arguments.createMap();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(),
                "onVideoBuffer", event);
      }

      @Override
      public void onVideoError() {
        WritableMap event = Arguments.createMap();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(),
                "onVideoError", event);

      }

      @Override
      public void onVideoPlay() {
        WritableMap event = Arguments.createMap();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(),
                "onVideoPlay", event);
      }

      @Override
      public void onVideoPaused() {
        WritableMap event = Arguments.createMap();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(),
                "onVideoPaused", event);

      }

      @Override
      public void onVideoPlayToEnd() {
        WritableMap event = Arguments.createMap();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(),
                "onVideoPlayToEnd", event);
      }

      @Override
      public void onVideoInterrupted() {
        WritableMap event = Arguments.createMap();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(),
                "onVideoInterrupted", event);
      }
    });
  }


  @Nullable
  @Override
  public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
    // Each native event name is registered as a bubbling event whose JS handler name is the same
    // string. For example, the native "onVideoPlay" reaches the component's onVideoPlay prop.
    return MapBuilder.<String, Object>builder()
        .put(
            "onDidChangedVideoResolution",
            MapBuilder.of(
                "phasedRegistrationNames",
                MapBuilder.of("bubbled", "onDidChangedVideoResolution")))
        .put(
            "onWillChangeScreenDisplay",
            MapBuilder.of(
                "phasedRegistrationNames",
                MapBuilder.of("bubbled", "onWillChangeScreenDisplay")))
        .put(
            "onDidChangedScreenDisplay",
            MapBuilder.of(
                "phasedRegistrationNames",
                MapBuilder.of("bubbled", "onDidChangedScreenDisplay")))
        .put(
            "onVideoStartToLoad",
            MapBuilder.of(
                "phasedRegistrationNames",
                MapBuilder.of("bubbled", "onVideoStartToLoad")))
        .put(
            "onVideoDidLoad",
            MapBuilder.of(
                "phasedRegistrationNames",
                MapBuilder.of("bubbled", "onVideoDidLoad")))
        .put(
            "onVideoBuffer",
            MapBuilder.of(
                "phasedRegistrationNames",
                MapBuilder.of("bubbled", "onVideoBuffer")))
        .put(
            "onVideoError",
            MapBuilder.of(
                "phasedRegistrationNames",
                MapBuilder.of("bubbled", "onVideoError")))
        .put(
            "onVideoPlay",
            MapBuilder.of(
                "phasedRegistrationNames",
                MapBuilder.of("bubbled", "onVideoPlay")))
        .put(
            "onVideoPaused",
            MapBuilder.of(
                "phasedRegistrationNames",
                MapBuilder.of("bubbled", "onVideoPaused")))
        .put(
            "onVideoPlayToEnd",
            MapBuilder.of(
                "phasedRegistrationNames",
                MapBuilder.of("bubbled", "onVideoPlayToEnd")))
        .put(
            "onVideoInterrupted",
            MapBuilder.of(
                "phasedRegistrationNames",
                MapBuilder.of("bubbled", "onVideoInterrupted")))
        .build();
  }

  @ReactProp(name = "shouldAutoPlay")
  public void shouldAutoPlay(VideoPlayerView view, @Nullable Boolean shouldAutoPlay) {
    // Boxed Booleans are used so React can pass null when the prop is cleared, and that null is
    // forwarded to the view unchanged.
    view.shouldAutoPlay(shouldAutoPlay);
  }

  @ReactProp(name = "shouldPlayInBackground")
  public void shouldPlayInBackground(VideoPlayerView view, @Nullable Boolean shouldPlayInBackground) {
    view.getPlayInBackground();
  }

  @ReactProp(name = "shouldPlayUnderWWAN")
  public void shouldPlayUnderWWAN(VideoPlayerView view, @Nullable Boolean shouldPlayUnderWWAN) {
    // The nullable value is passed straight to the view, so the view decides what null means.
    view.setPlayUnderWwan(shouldPlayUnderWWAN);
  }

  @ReactProp(name = "isPlaying")
  public void isPlaying(VideoPlayerView view, @Nullable Boolean isPlaying) {
    view.getIsPlaying();
  }

  @ReactProp(name = "isFullScreen")
  public void isFullScreen(VideoPlayerView view, @Nullable Boolean isFullScreen) {
    // Setting this prop changes the view's full-screen state directly, apart from the fullScreen
    // and originScreen commands.
    view.setFullScreen(isFullScreen);
  }

  @ReactProp(name = "muted")
  public void isMuted(VideoPlayerView view, @Nullable Boolean muted) {
    view.setMuted(muted);
  }

  @ReactProp(name = "video_id")
  public void getVideoId(VideoPlayerView view, @Nullable String videoId) {
    view.getVideoId();
  }

  @ReactProp(name = "url")
  public void setUrl(VideoPlayerView view, String url) {
    view.setUrl(url);
  }

  @ReactProp(name = "resolution")
  public void getResolution(VideoPlayerView view, @Nullable ReadableMap resolution) {
    view.getResolution();
  }

  @Nullable
  @Override
  public Map<String, Integer> getCommandsMap() {
    // These names are the strings JS dispatches. Each one maps to an id handled in receiveCommand.
    return MapBuilder.<String, Integer>builder()
            .put("play", COMMAND_PLAY)
            .put("resume", COMMAND_RESUME)
            .put("playWithURL", COMMAND_PLAY_WITH_URL)
            .put("playWithVideoID", COMMAND_PLAY_WITH_VIDEO_ID)
            .put("pause", COMMAND_PAUSE)
            .put("stop", COMMAND_STOP)
            .put("fullScreen", COMMAND_FULL_SCREEN)
            .put("originScreen", COMMAND_ORIGIN_SCREEN)
            .build();
  }

  @Override
  public void receiveCommand(
          final VideoPlayerView videoPlayerView,
          int commandType,
          @Nullable ReadableArray args) {
    // An id with no matching case falls through the switch and does nothing.
    switch (commandType) {
      case COMMAND_PLAY:
        videoPlayerView.play();
        break;
      case COMMAND_PLAY_WITH_URL:
        // A URL command needs a non-null argument array with a string at index 0. For example,
        // ["clip.mp4"] starts playback, and a null args array is ignored.
        if (args != null && args.getString(0) != null) {
          videoPlayerView.playWithUrl(args.getString(0));
        }
        break;
      case COMMAND_PLAY_WITH_VIDEO_ID:
        // This uses the same guard as the URL command, with the first argument taken as the video
        // id.
        if (args != null && args.getString(0) != null) {
          videoPlayerView.playWithVideoId(args.getString(0));
        }
        break;
      case COMMAND_PAUSE:
        videoPlayerView.pause();
        break;
      case COMMAND_STOP:
        videoPlayerView.stop();
        break;
      case COMMAND_FULL_SCREEN:
        // The screen commands read a boolean at index 0 and do nothing when args is null.
        if (args != null) {
          videoPlayerView.fullScreen(args.getBoolean(0));
        }
        break;
      case COMMAND_ORIGIN_SCREEN:
        if (args != null) {
          videoPlayerView.originScreen(args.getBoolean(0));
        }
        break;
      case COMMAND_RESUME:
        videoPlayerView.resume();
        break;
    }
  }


  @Override
  public String getName() {
    return CONSTANT_VIDEO_PLAYER;
  }
}
