/* Stand-in for MagicIndicator's navigator interface (not served here): what MagicIndicator drives. */
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    /** Called once the navigator has been added to its MagicIndicator: it builds its views then. */
    void onAttachToContainer();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
