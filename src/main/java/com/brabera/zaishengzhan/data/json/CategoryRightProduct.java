/*
 * Product listing for one category: banners, a titled recommendation block, the product list and a
 * has_more flag.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;
import java.util.List;

public class CategoryRightProduct {

    /**
     * Tells the caller whether the server holds more products beyond this list.
     */
    public boolean has_more;
    public Recommend recommend;
    public List<Banners> banners;
    public ArrayList<Products> products;
    public class Banners {

        public String title;
        public int version_type;
        public int item_type;
        public String item_param;
        public String image;
    }

    /**
     * Used both by the main product list and by Recommend.products, so a field change here affects
     * both.
     */
    public class Products {

        public String title;
        public String code;
        public String path;
        public String price;
        public String market_price;
        public String tag;
        public String image;
        public int id;
        public long life_id;
        public String single_promotion_title;
        public boolean sold_out;
        public long sales;
    }

    /**
     * Holds a block title and its own list of Products in the same shape as the main list.
     */
    public class Recommend {

        public String title;
        public ArrayList<Products> products;
    }
}
