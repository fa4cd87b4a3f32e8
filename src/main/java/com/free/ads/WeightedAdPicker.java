package com.free.ads;

import com.free.ads.bean.AdObject;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class WeightedAdPicker {

    private TreeMap<Double, AdObject> weights = new TreeMap<>();

    /**
     * Keys are running totals of the weights: weights 2, 3 and 5 give keys 2, 5 and 10. An ad of
     * weight 0 after the first would repeat the last key, so it is left out.
     */
    public WeightedAdPicker(List<AdObject> list) {
        for (AdObject ad : list) {
            double merge = weights.size() == 0 ? 0 : weights.lastKey();
            if (weights.size() == 0 || ad.getWeight() > 0) {
                weights.put(merge + ad.getWeight(), ad);
            }
        }
    }

    /**
     * Returns null for an empty list.
     */
    public AdObject pickAd() {
        AdObject ad = null;
        if (weights.size() == 1) {
            ad = weights.get(weights.firstKey());
        } else if (weights.size() > 1) {
            // A draw in [0, 10) maps to the first key strictly above it, so 3.7 picks the ad at
            // key 5. Each ad wins in proportion to its weight.
            double value = Math.random() * weights.lastKey();
            SortedMap<Double, AdObject> tail = weights.tailMap(value, false);
            ad = weights.get(tail.firstKey());
        }
        return ad;
    }
}
