package it.mahd.taxidriver.model;

import java.util.ArrayList;

/**
 * The server's fares for a distance, one per car model and seat count:
 * {"data": [{"model": "...", "socho": 4, "price": 120000}, ...]}.
 */
public class UpdatePrice {
    private ArrayList<Price> data;

    /**
     * Null until filled. This is the list itself, so changes to it reach this object.
     */
    public ArrayList<Price> getData() {
        return data;
    }

    public static class Price {
        private String model;
        private int socho;
        private double price;

        public String getModel() {
            return model;
        }

        public int getSocho() {
            return socho;
        }

        public double getPrice() {
            return price;
        }
    }
}
