/*
 * Models a brush stroke with a mode, a completion flag and an ordered list of points, each point
 * holding two float coordinates. Both Brush and Point have private constructors and setters, so
 * values are written only through their builders, which start from the static default instance
 * created when the class loads. Each type's x method switches on a request kind and returns a new
 * instance, a new builder, a field list, the default instance, or a parser that is created once
 * and then reused.
 */
package stroke;

import dj.r0_2;
import dj.x_2;
import dj.y0_2;
import dj.z_2;

/**
 * Brush stroke made of a sequence of points, with a brush mode and a completion flag.
 */
public final class Brush extends
    x_2<Brush, Brush.BrushBuilder> implements r0_2{

  /**
   * Point's two coordinates start at 0F and are only set through PointBuilder.
   */
  public final static class Point extends
      x_2<Point, Point.PointBuilder>  implements r0_2{

    /**
     * Use Point.newBuilder() to construct.
     */
    private Point() {}
    
    private float pointX = 0F;

    private void setX(float value) {
      
      this.pointX = value;
    }

    
    private float pointY = 0F;

    private void setY(float value) {
      
      this.pointY = value;
    }

    

    
    public final static class PointBuilder extends
        x_2.a_2<
            Point, PointBuilder>
    implements r0_2 {
      // Construct using Point.newBuilder()
      private PointBuilder() {
        super(DEFAULT_INSTANCE);
      }
      
      /**
       * Each builder setter calls p() before writing through to the instance in this.x, then
       * returns the builder so calls chain, e.g. Point.newBuilder().setX(1F).setY(2F).
       */
      public PointBuilder setX(float value) {
        p();
        ((Point) this.x).setX(value);
        return this;
      }

      public PointBuilder setY(float value) {
        p();
        ((Point) this.x).setY(value);
        return this;
      }

      
    }

    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object x(
        f_2 method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new Point();
        }
        case NEW_BUILDER: {
          return new PointBuilder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {"",""};
            String info = "";
            return x_2.K(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        // Double-checked locking: the first read of the volatile PARSER avoids locking once a
        // parser exists, and the second read under the lock on Point.class means racing threads
        // create only one parser.
        case GET_PARSER: {
          y0_2<Point> parser = PARSER;
          if (parser == null) {
            synchronized (Point.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new b_2<Point>(DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
      }
      // Any request kind not matched by a case above ends here with a NullPointerException.
      throw null;
    }

    
    /**
     * Created once in the static initializer and passed to x_2.N; newBuilder and the
     * GET_DEFAULT_INSTANCE case both rely on this same instance.
     */
    private static final Point DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new Point();
      x_2.N(
        Point.class, DEFAULT_INSTANCE);
    }
    public static PointBuilder newBuilder() {
      return (PointBuilder) DEFAULT_INSTANCE.t();
    }

    private static volatile y0_2<Point> PARSER;

  }




  /**
   * Brush mode with its wire number.
   */
  public enum BrushMode implements z_2.a_2 {
    /**
     * BRUSH_MODE_UNSPECIFIED = 0;
     */
    BRUSH_MODE_UNSPECIFIED(0),
    /**
     * BRUSH_MODE_POSITIVE = 1;
     */
    BRUSH_MODE_POSITIVE(1),
    /**
     * BRUSH_MODE_NEGATIVE = 2;
     */
    BRUSH_MODE_NEGATIVE(2),
    /**
     * BRUSH_MODE_LASSO = 3;
     */
    BRUSH_MODE_LASSO(3),
    /**
     * UNRECOGNIZED carries -1 but has no usable number: f() throws for it, and forNumber never
     * returns it.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * BRUSH_MODE_UNSPECIFIED = 0;
     */
    public static final int BRUSH_MODE_UNSPECIFIED_VALUE = 0;
    /**
     * BRUSH_MODE_POSITIVE = 1;
     */
    public static final int BRUSH_MODE_POSITIVE_VALUE = 1;
    /**
     * BRUSH_MODE_NEGATIVE = 2;
     */
    public static final int BRUSH_MODE_NEGATIVE_VALUE = 2;
    /**
     * BRUSH_MODE_LASSO = 3;
     */
    public static final int BRUSH_MODE_LASSO_VALUE = 3;


    @Override
    public final int f() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static BrushMode forNumber(int value) {
      // Values 0 to 3 map to the named modes and every other value yields null, e.g. forNumber(7)
      // returns null, not UNRECOGNIZED.
      switch (value) {
        case 0: return BRUSH_MODE_UNSPECIFIED;
        case 1: return BRUSH_MODE_POSITIVE;
        case 2: return BRUSH_MODE_NEGATIVE;
        case 3: return BRUSH_MODE_LASSO;
        default: return null;
      }
    }

    /**
     * Each lookup delegates to forNumber, so unknown numbers also give null here.
     */
    private static final z_2.b_2<
        BrushMode> internalValueMap =
          new z_2.b_2<BrushMode>() {
            @Override
            public BrushMode a(int number) {
              return BrushMode.forNumber(number);
            }
          };

    private final int value;

    private BrushMode(int value) {
      this.value = value;
    }
  }

  private Brush() {}

  private boolean isCompleted_;

  /**
   * Holds the mode's number rather than the enum; setBrushMode fills it through f(), so passing
   * UNRECOGNIZED throws IllegalArgumentException and leaves the field unchanged.
   */
  private int brushMode_;

  private z_2.f_2<Point> point_ =
      x_2.y();

  private void addPoint(Point value) {

    // Calling getClass() throws NullPointerException for a null point before the list is touched,
    // so null is never appended.
    value.getClass();
    ensurePointsMutable();
    point_.add(value);
  }
  /**
   * Runs before every add: when J() returns false for the current list, point_ is replaced by
   * x_2.I(tmp), and the add then goes to that list.
   */
  private void ensurePointsMutable() {
    z_2.f_2<Point> tmp = point_;
    if (!tmp.J()) {
      point_ =
          x_2.I(tmp);
    }
  }

  private void setBrushMode(BrushMode value) {
    brushMode_ = value.f();
  }

  private void setIsCompleted(boolean value) {
    isCompleted_ = value;
  }
           
  public final static class BrushBuilder extends
      x_2.a_2<
          Brush, BrushBuilder>
  implements r0_2 {
    // Construct using Brush.newBuilder()
    private BrushBuilder() {
      super(DEFAULT_INSTANCE);
    }

    public BrushBuilder setBrushMode(BrushMode value) {
      p();
      ((Brush) this.x).setBrushMode(value);
      return this;
    }

    public BrushBuilder setIsCompleted(boolean value) {
      p();
      ((Brush) this.x).setIsCompleted(value);
      return this;
    }
    
    public BrushBuilder addPoint(Point value) {
      p();
      ((Brush) this.x).addPoint(value);
      return this;
    }

    
  }

  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object x(
      f_2 method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Brush();
      }
      case NEW_BUILDER: {
        return new BrushBuilder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {"brushMode_", "point_",
            Point.class, "isCompleted_"};
          String info = "";
          return x_2.K(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      // Same lazy parser pattern as in Point, locked on Brush.class instead.
      case GET_PARSER: {
        y0_2<Brush> parser = PARSER;
        if (parser == null) {
          synchronized (Brush.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new b_2<Brush>(DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
    }
    throw null;
  }

  
  private static final Brush DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new Brush();
    x_2.N(
      Brush.class, DEFAULT_INSTANCE);
  }
  public static BrushBuilder newBuilder() {
    return (BrushBuilder) DEFAULT_INSTANCE.t();
  }

  private static volatile y0_2<Brush> PARSER;

}
