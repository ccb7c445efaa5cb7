package evdara.tentation;

import java.lang.reflect.Field;

/** Lit un champ privé des composants, pour les manipuler comme le ferait l'utilisateur. */
public class Fields {
  @SuppressWarnings("unchecked")
  public static <T> T get(Object o, String name) throws ReflectiveOperationException {
    // Finds only fields declared by the object's own class, not inherited ones.
    final Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return (T) f.get(o);
  }
}
