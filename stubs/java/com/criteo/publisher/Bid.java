// Stand-in for the Criteo publisher SDK (not served): bids answer no bid.
package com.criteo.publisher;

public class Bid {
    private final double price;

    Bid(double price) { this.price = price; }

    public double getPrice() { return price; }
}
