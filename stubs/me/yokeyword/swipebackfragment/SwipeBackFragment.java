/* Stand-in for the unserved swipebackfragment library: a support Fragment whose attachToSwipeBack wraps its view in a
   SwipeBackLayout that pops the fragment on a swipe from the left edge. */
package me.yokeyword.swipebackfragment;

import android.support.v4.app.Fragment;
import android.view.View;

public class SwipeBackFragment extends Fragment {

    protected View attachToSwipeBack(View view) {
        SwipeBackLayout layout = new SwipeBackLayout(getActivity());
        layout.attachToFragment(this, view);
        return layout;
    }
}
