/**
 * Built once by the canvas at start-up; the resource calls themselves live in FixedMath.
 */
final class ResourceLoader {

    ResourceLoader(MVC2008 midlet) {
    }
}
