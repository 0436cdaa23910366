/*
 * Collects ViewInitializer instances in a list; it offers only add, with no read or removal.
 */
package com.dalrozo.vj.listener;

import java.util.ArrayList;

public class ListenerRegistry {


    private ArrayList<ViewInitializer>listeners;
    public  ListenerRegistry(){
        listeners= new ArrayList<>();
    }

    public void add(ViewInitializer listener){
        listeners.add(listener);
    }
}
