/*
 * Lists the template view kinds, each with a numeric code that ViewItem uses as its id when a
 * template name matches a constant exactly. The codes are mostly grouped in ranges (10000s for
 * base views, 20000s for views, 30000s for groups, 40000s for cells, 50000s for settings, small
 * values for pages). Some codes are shared: Banner and CellBanner both use 300, and PageHome and
 * PageList both use 340. spanOf and spanWidth take a raw code and give the column count or column
 * width that matches it.
 */
package app.model.template;

/**
 * Template view types and their numeric codes.
 */
public enum ViewType {
    // base view
    View(10000),
    Text(10001),
    Image(10002),
    Progress(10003),
    Seeker(10004),
    ExpandText(10005),
    Button(10006),
    Input(10007),
    TextArea(10008),
    Switch(10009),
    Canvas(10010),
    Video(10011),
    Empty(10012),
    Spinner(10013),
    Check(10014),
    Scroll(10015),
    HScroll(10016),
    AutoInput(10017),

    // view

    Search(20001),
    ActionBar(20004),
    StatusBar(20007),
    BottomBar(20008),
    File(20010),
    Comment(20011),
    Rss(20012),
    VideoRss(20013),
    Attach(20014),
    FloatBar(20015),

    Weibo(230),
    WeiboDetail(231),
    Banner(300),

    Linear(30000),
    Frame(30001),
    Grid(30002),
    FixGrid(30003),
    // view group
    SimpleLinear(30005),
    SimpleFrame(30006),
    List(30007),
    FlexBox(30008),
    CheckedFrame(30009),
    CheckedLinear(30010),
    TagFrame(30011),
    TagLinear(30012),
    // layout
    Constraint(30013),
    CheckedFile(30015),
    DownloadFile(30016),

    // 分类
    Category(30017),

    Stack(30018),


    HorizontalList(320),
    Section(323),
    FlexSection(324),


    // Container
    FlatSection(306),
    FlatSectionTitle(322),

    //Multi Media
    Header(206),
    Desc(207),

    Photo(212),



    SmallVideo(250),

    // single cells
    CellOne(40001),
    CellTwo(40002),
    CellThree(40003),
    CellFour(40004),
    CellFive(40005),
    CellSix(40006),
    CellNine(40009),
    CellBanner(300),
    CellChapter(240),

    ConstraintOne(221),
    ConstraintTwo(222),
    ConstraintThree(223),
    ConstraintFour(224),
    ConstraintFive(225),
    ConstraintSix(226),
    // setting items
    CellSettingsSection(50000),
    CellSettingsHeader(50001),
    CellSettingsText(50002),
    CellSettingsCheck(50003),
    CellSettingsNotificationCheck(50004),
    CellSettingsPrivacy(50005),
    CellSettingsInput(50006),
    CellSettingsDialog(50007),
    CellSettingsAvatar(50008),
    CellSettingsSwitch(50009),

    // Page root item,
    PageTab(0x06),
    PageChannel(0x07),
    PageHome(340),
    PageDetail(0x01),
    PageLoad(0x00),

    PageList(340),

    PageWeb(0x08),
    PageViewer(0x09),
    PageGallery(350),
    PageComic(361),
    PageComicNew(360),
    PageBook(370),

    PageHummer(800),
    PageJS(801),
    PageScroller(900),
    PageLinear(901),
    PageFrame(902),
    PageViewPager(0x0a),
    PageBrowser(0x0b),
    PageMessage(0x0c),
    PageSettings(0x0d),

    PageSmallVideo(0x0f)

    ;
    /**
     * Set once by the constructor and read through getCode.
     */
    public int code;

    ViewType(int _code){

        code = _code;
    }

    /**
     * CellTwo to CellSix and ConstraintTwo to ConstraintSix give 2 to 6 columns. CellNine, every
     * other code and any integer not in this enum give 1.
     */
    public static int spanOf(int viewId) {

        switch (viewId) {

            case 40002: // CellTwo
                return 2;
            case 40003: // CellThree
                return 3;
            case 40004: // CellFour
                return 4;
            case 40005: // CellFive
                return 5;
            case 40006: // CellSix
                return 6;
            case 222: // ConstraintTwo
                return 2;
            case 223: // ConstraintThree
                return 3;
            case 224: // ConstraintFour
                return 4;
            case 225: // ConstraintFive
                return 5;
            case 226: // ConstraintSix
                return 6;
            default:
                return 1;

        }
    }

    /**
     * Splits width by the same column count as spanOf using integer division, so width 1000 with
     * CellThree (40003) gives 333 and the remainder is dropped. Other codes keep the full width.
     */
    public static int spanWidth(int viewId, int width) {
        switch (viewId) {

            case 40002: // CellTwo
                return width / 2;
            case 40003: // CellThree
                return width / 3;
            case 40004: // CellFour
                return width / 4;
            case 40005: // CellFive
                return width / 5;
            case 40006: // CellSix
                return width / 6;
            case 222: // ConstraintTwo
                return width / 2;
            case 223: // ConstraintThree
                return width / 3;
            case 224: // ConstraintFour
                return width / 4;
            case 225: // ConstraintFive
                return width / 5;
            case 226: // ConstraintSix
                return width / 6;
            default:
                return width;
        }
    }

    /**
     * Used by ViewItem to turn a matched name into its id.
     */
    public int getCode() {

        return code;
    }
}
