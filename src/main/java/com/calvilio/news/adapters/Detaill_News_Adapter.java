/*
 * Declares an empty class, with no fields or methods, in the adapters package.
 */
package com.calvilio.news.adapters;

public class Detaill_News_Adapter {
}
