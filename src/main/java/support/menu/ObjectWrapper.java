package support.menu;

/**
 * Holds the object that a wrapper stands for; appcompat's own base wrapper is package-private.
 */
class ObjectWrapper<T> {
  /**
   * Set once by the constructor; subclasses read it directly.
   */
  final T wrappedObject;

  ObjectWrapper(T object) {
    this.wrappedObject = object;
  }
}
