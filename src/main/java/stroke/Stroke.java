/*
 * Holds an ordered list of Brush messages that is filled only through StrokeBuilder.addPoint, one
 * brush per call. The builder starts from the static default instance, and the x method answers
 * the same request kinds as Brush, listing stroke_ followed by Brush.class as its fields and
 * building its parser once.
 */
package stroke;

import dj.r0_2;
import dj.x_2;
import dj.y0_2;
import dj.z_2;

/**
 * Stroke includes a sequence of brushes.
 */
public final class Stroke extends
    x_2<Stroke, Stroke.StrokeBuilder> implements r0_2{

  private Stroke() {}
    
  private z_2.f_2<Brush> stroke_ =
      x_2.y();

  /**
   * A null brush fails at getClass() with NullPointerException before the list is replaced or
   * changed.
   */
  private void addPoint(Brush value) {

    value.getClass();
    ensurePointsMutable();
    stroke_.add(value);
  }
  private void ensurePointsMutable() {
    z_2.f_2<Brush> tmp = stroke_;
    // When J() returns false for the list, stroke_ is reassigned to x_2.I(tmp) so that the
    // following add goes to that list.
    if (!tmp.J()) {
      stroke_ =
          x_2.I(tmp);
    }
  }
           
  public final static class StrokeBuilder extends
      x_2.a_2<
          Stroke, StrokeBuilder>
  implements r0_2 {
    // Construct using Stroke.newBuilder()
    private StrokeBuilder() {
      super(DEFAULT_INSTANCE);
    }
    
    /**
     * Calls p() first, appends one brush to the stroke held in this.x, then returns the builder
     * for chaining.
     */
    public StrokeBuilder addPoint(Brush value) {
      p();
      ((Stroke) this.x).addPoint(value);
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
        return new Stroke();
      }
      case NEW_BUILDER: {
        return new StrokeBuilder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {"stroke_",
            Brush.class};
          String info = "";
          return x_2.K(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        y0_2<Stroke> parser = PARSER;
        if (parser == null) {
          // The second read under the lock on Stroke.class makes threads that race past the first
          // null check share a single parser.
          synchronized (Stroke.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new b_2<Stroke>(DEFAULT_INSTANCE);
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

  
  private static final Stroke DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new Stroke();
    x_2.N(
      Stroke.class, DEFAULT_INSTANCE);
  }
  public static StrokeBuilder newBuilder() {
    return (StrokeBuilder) DEFAULT_INSTANCE.t();
  }

  private static volatile y0_2<Stroke> PARSER;

}
