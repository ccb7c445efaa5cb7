/*
 * Root of the category tree plus the flat list of all articles.
 */
package evdara.tentation.data;

import java.util.ArrayList;
import java.util.List;

public class Store {
  public Category categoriesTree;
  public List<Article> articles = new ArrayList<>();
}
