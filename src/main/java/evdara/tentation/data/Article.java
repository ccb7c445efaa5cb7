package evdara.tentation.data;

import java.util.ArrayList;
import java.util.List;

public class Article {
  public long id;
  public String pictureFile;
  public String name;
  public String reference;
  public String brand;
  public String scale;
  public Age ageMin;
  public Age ageMax; // null : pas d'âge maximum
  public List<CostumeSize> costumeSizes = new ArrayList<>();
  public String description;

  // prix en centimes d'euros, null si non renseignés
  public Integer price;
  public Integer specialOfferPrice;
  public Integer rentalPrice;
  public Integer specialOfferRentalPrice;

  public List<String> tags = new ArrayList<>();
}
