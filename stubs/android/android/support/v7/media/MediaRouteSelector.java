/*
 * Stand-in for the support library's MediaRouteSelector (mediarouter-v7 is not served at any
 * version): the control categories a caller wants routes for, as the stand-in MediaRouter and
 * MediaRouteButton filter routes by.
 */
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {
    private final List<String> controlCategories;

    private MediaRouteSelector(List<String> controlCategories) {
        this.controlCategories = controlCategories;
    }

    /**
     * Public in the support library; package-private in this stub.
     */
    boolean isEmpty() {
        return controlCategories.isEmpty();
    }

    public static final class Builder {
        private final ArrayList<String> controlCategories = new ArrayList<String>();

        public Builder addControlCategory(String category) {
            if (category == null)
                throw new IllegalArgumentException("category must not be null");
            if (!controlCategories.contains(category))
                controlCategories.add(category);
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<String>(controlCategories));
        }
    }
}
