// Stand-in for the app's API server (loopback, in-memory), written for this project: the video
// area's endpoint, GET /video/info?video_id=ID, which the player's VideoInfoDataProvider asks to
// play a video by its id. It keeps the videos in memory and answers the envelope's data.
package apiserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The videos by id and the answer to /video/info: data {"list": [video]} in the shape of
 * com.calterio.video.network.VideoInfosResonse/VideoBean, an empty list for an unknown id.
 */
public final class VideoApi implements Api {

    public static final String PATH = "/video/info";

    private final Map<String, Map<String, Object>> videos = new ConcurrentHashMap<>();

    @Override
    public void register(Routes routes) {
        routes.add("GET", PATH, request -> info(request.param("video_id")));
    }

    /** Adds or replaces a video; duration in seconds. */
    public void put(String videoId, String url, int width, int height, float duration) {
        Map<String, Object> thumbnail = new LinkedHashMap<>();
        thumbnail.put("width", width);
        thumbnail.put("height", height);
        Map<String, Object> video = new LinkedHashMap<>();
        video.put("video_id", videoId);
        video.put("url", url);
        video.put("hd_url", url);
        video.put("width", width);
        video.put("height", height);
        video.put("duration", duration);
        video.put("thumbnail", thumbnail);
        videos.put(videoId, video);
    }

    /** The envelope's data for GET /video/info with this video_id (null or unknown: empty list). */
    public Map<String, Object> info(String videoId) {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> video = videoId == null ? null : videos.get(videoId.trim());
        if (video != null) {
            list.add(video);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        return data;
    }
}
