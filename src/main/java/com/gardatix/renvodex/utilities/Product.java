/*
 * Reads the device's product, revision and CPU ids from /proc/product/prodID and maps the product
 * id to a type, model string and description through a static table in Type. The private
 * constructor parses key=value lines, reading each value as hexadecimal, and then looks the
 * product id up in that table. The single instance is built lazily through the Bootstrap holder
 * and returned by instance(). When the file is absent or unreadable the ids stay 0, giving type
 * Unknown and an empty model and description.
 */
package com.gardatix.renvodex.utilities;

import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class Product
{
  private static String TAG = "acmevision.product";
  
  public enum Type
  {
    /**
     * Each value is the numeric product id as read from the file; Unknown is 0, the id left when
     * nothing is parsed.
     */
    Unknown(0), TxRx(28), Mercury(32), Mercury_Rigel(33), AM_300(45), AM_200(46), 
         DMPS3_250(20), DMPS3_350(21), DMPS3_MEZZ1(35), DMPS3_MEZZ2(36);

    public final int value;
    Type(int i)
    {
      this.value = i;
    }
    
    
    private static Type from(int i)
    {
      // Ids missing from the table, including 0, map to Unknown; ids 33 and 20 map to Mercury and
      // DMPS3_MEZZ1 because their entries carry those types.
      return Products.containsKey(i) ? Products.get(i).type : Unknown;
    }
    
    private static String model(Type type)
    {
      return description(type.value);
    }
    
    private static String model(int i)
    {
      return Products.containsKey(i) ? Products.get(i).model : "";
    }
    
    private static String description(Type type)
    {
      return description(type.value);
    }
    
    private static String description(int i)
    {
      return Products.containsKey(i) ? Products.get(i).description : "";
    }


    public static class ProductEntry
    {
      public ProductEntry(Type t, String m, String d)
      {
        type = t;
        model = m;
        description = d;
      }

      public final Type type;
      public final String model;
      public final String description;
    }
    
    private final static Map<Integer, ProductEntry> Products;
    static
    {
      Products = new HashMap<>();
      Products.put(TxRx.value, new ProductEntry(Type.TxRx, "DM-TXRX-100-STR", "HD Streaming Transmitter/Receiver"));
      Products.put(Mercury.value, new ProductEntry(Type.Mercury, "CCS-UC-1", "Mercury\u2122 Tabletop Conference"));
      Products.put(Mercury_Rigel.value, new ProductEntry(Type.Mercury, "CCS-UC-1", "Mercury\u2122 Tabletop Conference"));
      Products.put(AM_300.value, new ProductEntry(AM_300, "AM-300", "RenvoDex\u00ae Presentation System 300"));
      Products.put(AM_200.value, new ProductEntry(AM_200, "AM-200", "RenvoDex\u00ae Presentation System 200"));
      Products.put(DMPS3_250.value, new ProductEntry(DMPS3_MEZZ1, "DMPS3-4K-250-C", "DigitalMedia\u2122 Presentation System 3-Series\u00ae 4K 250 w/ RenvoDex\u00ae"));
      Products.put(DMPS3_350.value, new ProductEntry(DMPS3_MEZZ2, "DMPS3-4K-350-C", "DigitalMedia\u2122 Presentation System 3-Series\u00ae 4K 350 w/ RenvoDex\u00ae"));
      Products.put(DMPS3_MEZZ1.value, new ProductEntry(DMPS3_MEZZ1, "DMPS3-4K-250-C", "DigitalMedia\u2122 Presentation System 3-Series\u00ae 4K 250 w/ RenvoDex\u00ae"));
      Products.put(DMPS3_MEZZ2.value, new ProductEntry(DMPS3_MEZZ2, "DMPS3-4K-350-C", "DigitalMedia\u2122 Presentation System 3-Series\u00ae 4K 350 w/ RenvoDex\u00ae"));
    }
  }
  
  
  @Override
  public String toString()
  {
    return "ACMEVISION  product: " + id() + " [0x" + Integer.toHexString(id()) + "]" +
           " \u00b7 revision: " + revision() + " \u00b7 cpu: " + cpu() + 
           " \u00b7 model: " + model() + " \u00b7 description: " + description() + 
           " \u00b7 logging: " + Common.Logging.toLevelString(Platform.Logging.level()) + 
           " \u00b7 external-display: " + supportsExternalDisplay();
  }
  
  public int id() { return productId_; }
  /**
   * True for any id read other than 0, including ids absent from the table.
   */
  public boolean isGardatix() { return productId_ != Type.Unknown.value; }
  public String model() { return model_; }
  public String description() { return description_; }
  public Type type() { return type_; }
  public int cpu() { return cpuId_; }
  public int revision() { return revisionId_; }
  public boolean supportsExternalDisplay()
  {
    // Compares the raw id, so only id 32 qualifies; id 33 does not, even though its type() is
    // Mercury.
    return productId_ == Type.Mercury.value;
  } 
  
  
  private static int convert(String s)
  {
    try
    {
      // Values are hexadecimal: "1c" gives 28 (TxRx) and "2d" gives 45; unparsable text yields 0.
      return Integer.parseInt(s, 16);
    }
    catch (Exception ex)
    {
      return 0;
    }
  }
  
  private Product()
  {
    RandomAccessFile file = null;
    try
    {
      file = new RandomAccessFile("/proc/product/prodID", "r");
      String line = file.readLine();
      while ( Common.isNotEmpty(line) ) 
      {
        if ( line.contains("=") )
        {
          // split drops trailing empty strings, so "product_id=" gives a single token and the
          // value defaults to "0"; with "a=b=c" only "b" is used.
          String[] tokens = line.split("=");
          if ( tokens.length > 0 )
          {
            String t = tokens[0].toLowerCase().trim();
            String v = ( tokens.length > 1 ) ? tokens[1].toLowerCase().trim() : "0";
            // Keys are lower-cased and trimmed, so "Product_ID = 20" matches product_id; unknown
            // keys are skipped, and a repeated key keeps its last value.
            switch(t)
            {
              case "product_id": productId_ = convert(v); break;
              case "revision_id": revisionId_ = convert(v); break;
              case "cpu_id": cpuId_ = convert(v);
            }
          }
        }
        line = file.readLine();
      }
    }
    catch (Exception ex)
    {
      Common.Logging.e(TAG, "product.id  EXCEPTION  " + ex);
    }
    finally
    {
      if ( file != null )
      {
        try 
        {
          file.close();
        }
        catch (Exception ex) 
        {
        }
      }
    }
    
    // These lookups run after the file is closed, so they also run when reading failed, and ids
    // parsed before a failure are kept.
    type_ = Type.from(productId_);
    model_ = Type.model(productId_);
    description_ = Type.description(productId_);
  }

  private int productId_, revisionId_, cpuId_;
  private final Type type_;
  private final String model_;
  private final String description_;

  public static class Bootstrap
  {
    /**
     * Built on first access to Bootstrap, which is the first instance() call; class initialization
     * guarantees it is constructed once even under concurrent calls.
     */
    private final static Product INSTANCE = new Product();

    private Bootstrap() {}
  }
  
  public static Product instance()
  {
    return Bootstrap.INSTANCE;
  }
}
