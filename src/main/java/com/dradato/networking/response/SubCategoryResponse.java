/*
 * Holds a sub-category reply whose "result" carries a list of
 * ShopHomeResponseNew.Result.HomeProducts. The list is read from the key "products" by field name
 * and exposed through getters.
 */
package com.dradato.networking.response;

import java.util.List;

public class SubCategoryResponse extends BaseResponse {
    private Result result;

    public Result getResult() {
        return result;
    }

    public class Result {
        private List<ShopHomeResponseNew.Result.HomeProducts> products;

        public List<ShopHomeResponseNew.Result.HomeProducts> getProducts() {
            return products;
        }
    }
}
