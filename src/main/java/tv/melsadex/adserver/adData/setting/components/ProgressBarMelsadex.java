package tv.melsadex.adserver.adData.setting.components;

/**
 * The playback progress bar under the video.
 */
public class ProgressBarMelsadex extends Component
{
}
