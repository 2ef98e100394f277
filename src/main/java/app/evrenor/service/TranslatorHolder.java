/*
 * Keeps one process-wide ScreenTranslator reference so separate components can reach the same
 * running instance.
 */
package app.evrenor.service;

public class TranslatorHolder {
    private static TranslatorHolder instance=null;

    private ScreenTranslator translator;


    public static TranslatorHolder getInstance(){
        if(instance==null){
            instance=new TranslatorHolder();
        }
      return instance;

    }

    /**
     * Null until setTranslator runs; the holder never creates a translator itself.
     */
    public ScreenTranslator getTranslator() {
        return translator;
    }

    public void setTranslator(ScreenTranslator translator) {
        this.translator = translator;
    }
}
