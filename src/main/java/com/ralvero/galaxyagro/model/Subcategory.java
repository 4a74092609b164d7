package com.ralvero.galaxyagro.model;

/**
 * A subcategory of a Category. Nothing in the app reads its contents, so it holds no fields.
 */
public class Subcategory {
}
