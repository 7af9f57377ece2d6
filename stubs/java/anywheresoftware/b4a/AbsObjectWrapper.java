// Stand-in for B4A's AbsObjectWrapper, written for this project: not the original.
package anywheresoftware.b4a;

/** Holds the Android or Java object that a B4A type wraps. */
public abstract class AbsObjectWrapper<T> {
	private T object;

	/**
	 * An unset object gives null in this stub, while B4A throws and asks for the object to be
	 * initialized first.
	 */
	public T getObject() {
		return object;
	}

	public void setObject(T object) {
		this.object = object;
	}

	public static <W extends AbsObjectWrapper<T>, T> W ConvertToWrapper(W wrapper, T object) {
		wrapper.setObject(object);
		return wrapper;
	}
}
