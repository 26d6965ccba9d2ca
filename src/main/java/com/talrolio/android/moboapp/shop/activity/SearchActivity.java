/*
 * Inherits the loading, storage and analytics behavior of ShopBaseActivity unchanged.
 */
package com.talrolio.android.moboapp.shop.activity;

public class SearchActivity extends ShopBaseActivity {

}
