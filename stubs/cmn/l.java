/*
 * A callback that takes one result of any type.
 */
package cmn;

/** Stand-in for the ad library's result callback: a(result) takes what a load gives. */
public interface l {
	void a(Object result);
}
