package com.quabezo.models.api.review;

import java.util.ArrayList;
import java.util.List;

/** The marks of a game on one chosen machine, read as one flat list of rows. */
public class UserReviews extends Reviews {

    public List<FlatReview> getNonEmptyReviews() {
        List<FlatReview> out = new ArrayList<>();
        for (Review review : getObjects()) {
            out.add(new FlatReview(review));
        }
        return out;
    }
}
