/*
 * Holds a product's title, price and description as strings read by parseJson from one JSON
 * object. Only title and price have getters.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ProductInfo implements Serializable {
	private String title;
	private String price;
	private String description;
	
	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public void parseJson(JSONObject jsonObject) {
		String tempTitle = jsonObject.optString("title");
        if (tempTitle != null) {
            title = tempTitle;
        }
        String tempPrice = jsonObject.optString("price");
        if (tempPrice != null) {
            price = tempPrice;
        }
        // The description is read from the short key "des". A missing key gives an empty string.
        String tempDescription = jsonObject.optString("des");
        if (tempDescription != null) {
            description = tempDescription;
        }
	}
}
