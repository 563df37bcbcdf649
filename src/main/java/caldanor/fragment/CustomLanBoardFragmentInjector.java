package caldanor.fragment;

/**
 * Injection entry point for one CustomLanBoardFragment instance per call.
 */
public interface CustomLanBoardFragmentInjector {
  void inject(CustomLanBoardFragment fragment);
}
