package tv.melsadex.adserver.adData.setting.components;

/**
 * The remaining-time counter over the video.
 */
public class TimerMelsadex extends Component
{
}
