package evdara.tentation.data;

import java.util.ArrayList;
import java.util.List;

public class Category {
  public long id;
  public String menuName; // nom à afficher sur le menu
  public String titleName; // nom à afficher pour le titre de page
  public String description; // desc à afficher dans la colonne de droite
  public String bannerImg;

  public List<Category> subCategories = new ArrayList<>();
  /**
   * Holds article ids, not Article objects.
   */
  public List<Long> articles = new ArrayList<>();
  
  /**
   * Copies only the scalar fields; this category's subCategories and articles lists are kept as
   * they are.
   */
  public void set(Category c) {
    id = c.id;
    menuName = c.menuName;
    titleName = c.titleName;
    description = c.description;
    bannerImg = c.bannerImg;
  }

  @Override
  public String toString() {
    return String.format("Category %s (%d)", menuName, subCategories.size());
  }
}
