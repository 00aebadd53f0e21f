/*
 * Turns a RecordEnumeration into a sequence of DMObject instances: the constructor finds the given
 * class's public constructor that takes a Record, and nextObject reads the next record and builds
 * an object from it through that constructor, so the class needs such a constructor and must
 * extend DMObject.
 */
package pt.opensoft.dmo;

import java.lang.reflect.Constructor;

import pt.opensoft.dbaccess.Record;
import pt.opensoft.dbaccess.RecordEnumeration;

public class DMOEnumeration
{

  private Constructor    constructor = null;

  private RecordEnumeration   enumeration = null;

  public DMOEnumeration(Class clazz, RecordEnumeration en) throws Exception
  {
    // Loads the Record class once into a static cache; if the lookup fails, the error surfaces as
    // an unchecked NoClassDefFoundError.
    Class[] parameterTypes = { recordClass == null ? (recordClass = (classForName("pt.opensoft.dbaccess.Record"))) : recordClass };
    constructor = clazz.getConstructor(parameterTypes);
    enumeration = en;
  }

  public boolean hasMoreObjects() throws Exception
  {
    return enumeration.hasMoreRecords();
  }

  public DMObject nextObject() throws Exception
  {
      Record record = enumeration.nextRecord();
      Object[] initargs = { record };
    return (DMObject)constructor.newInstance(initargs);
  }

  // Cached Record class used to look up the (Record) constructor
  static Class recordClass;

  static Class classForName(String className) {
      try {
          return Class.forName(className);
      } catch(ClassNotFoundException e) {
          throw sneakyThrow(new NoClassDefFoundError().initCause(e));
      }
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
      throw (T)t;
  }

}
