package coroutine;

public interface JobKey extends m1.a_2.a_3 {
    Default instance = Default.INSTANCE;

    // Single shared instance, exposed through JobKey.instance.
    final class Default implements m1.a_2.b_2 {

        static final Default INSTANCE = new Default();

        private Default() {
        }
    }
}
