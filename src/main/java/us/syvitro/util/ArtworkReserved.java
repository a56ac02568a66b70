/*
 * Declares an empty public class with no fields or methods.
 */
package us.syvitro.util;

public class ArtworkReserved {}
