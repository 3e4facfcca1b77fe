package ja.burhanrashid52.photoeditor;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int photo_src=0x7f0403f9;
  }

  public static final class drawable {
    private drawable() {}

    public static final int ic_remove=0x7f08017a;

    public static final int rounded_border_tv=0x7f080235;
  }

  public static final class id {
    private id() {}

    public static final int frmBorder=0x7f0a0237;

    public static final int imgPhotoEditorClose=0x7f0a02fc;

    public static final int imgPhotoEditorImage=0x7f0a02fd;

    public static final int tvPhotoEditorText=0x7f0a063f;
  }

  public static final class layout {
    private layout() {}

    public static final int view_photo_editor_image=0x7f0d01ac;

    public static final int view_photo_editor_text=0x7f0d01ad;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] PhotoEditorView={
      0x7f0403f9
    };

    public static final int PhotoEditorView_photo_src=0;
  }
}
