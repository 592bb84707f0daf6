/*
 * Category tree response: top-level categories with their child entries, plus the cart quantity
 * and the code of the category selected by default.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.List;

public class CategoryInfoNew {

    public int cart_quantity;
    public String default_selected_code;
    public List<Categories> categories;

    public class Categories {

        public int type;
        public String name;
        public String code;
        public String seo_keyword;
        public String image;
        public List<Children> children;
    }

    /**
     * Children carry no list of their own, so the tree is two levels deep.
     */
    public class Children {

        public String name;
        public String code;
        public int type;
        public String seo_keyword;
    }
}
