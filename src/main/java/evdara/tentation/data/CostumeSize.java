/*
 * Costume sizes; enum order runs A0 to A12, then XXS to XXL.
 */
package evdara.tentation.data;

public enum CostumeSize {
  A0, A1, A2, A4, A5, A6, A7, A8, A10, A12,
  XXS, XS, S, M, L, XL, XXL
}
