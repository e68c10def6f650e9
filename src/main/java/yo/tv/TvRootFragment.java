package yo.tv;

import yo.activity.MainFragment;

/**
 * The TV root in its plainest form: the main landscape screen.
 */
public class TvRootFragment extends MainFragment {
}
