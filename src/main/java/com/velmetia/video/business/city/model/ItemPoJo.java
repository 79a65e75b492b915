package com.velmetia.video.business.city.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One page of the picker: its title, the index letters in display order, the rows of each letter
 * and an optional HTML tip shown above the list.
 */
public class ItemPoJo implements Serializable {
    public String title;
    /**
     * The keys are the letters in leter. The lists are raw, so their element type goes unchecked.
     */
    public HashMap<String, List> map = new HashMap<>();
    public ArrayList<String> leter = new ArrayList<>();
    private String tip;

    public String getTip() {
        return tip;
    }
}
