package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.common.log.LogCategory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Build the set of cartridge. CartridgeBuilder helps create CAR files. Item
 * files are read from the exploded cartridge home of the
 * {@link CartridgeManager} when one is given, otherwise from each item's
 * source file.
 * <p>
 * The CAR file name is always determined by the builder
 * ({@link CartridgeList#getProperFilename()}).
 */
public class CartridgeBuilder {

  private final static LogCategory CAT =
      LogCategory.getInstance(CartridgeBuilder.class);

  protected File destinationDir;
  protected Manifest manifest;
  protected CartridgeManager cartridgeManager;

  /**
   * Constructor
   *
   * @param destinationDir Directory the CAR file is written to.
   */
  public CartridgeBuilder(final File destinationDir) {
    this(destinationDir, null);
  }

  /**
   * Constructor
   *
   * @param destinationDir Directory the CAR file is written to.
   * @param cartridgeManager Manager whose exploded cartridge home supplies the
   * item files, or null to use the items' source files.
   */
  public CartridgeBuilder(final File destinationDir,
      final CartridgeManager cartridgeManager) {
    this.destinationDir = destinationDir;
    this.cartridgeManager = cartridgeManager;
    manifest = new Manifest();
  }

  /**
   * Add a Cartridge to the intended Car file.
   *
   * @param cartridge The Cartridge to be built to car.
   * @throws CartridgeException Throw out if the input {@link Cartridge} cannot
   * be added.
   */
  public void addCartridge(final Cartridge cartridge)
      throws CartridgeException {
    manifest.getCartridgeList().add(cartridge);
  }

  /**
   * Add list of cartridges to the manifest.
   *
   * @param list The List of {@link Cartridge}s to be built into car.
   * @throws CartridgeException Throw out if the input {@link Cartridge}s cannot
   * be added.
   */
  public void addCartridges(final CartridgeList list)
      throws CartridgeException {
    manifest.getCartridgeList().addAll(list);
  }

  /**
   * Build car file given all the Cartridges are already configured. The car
   * file is always named as {@link CartridgeList#getProperFilename()}.
   *
   * @throws CartridgeException is thrown if the cartridge list is empty, the
   * destination directory cannot be created, an item is missing, or there is
   * an IOException while generating the car file.
   */
  public void build() throws CartridgeException {
    final CartridgeList cartridgeList = manifest.getCartridgeList();

    // Only a size of zero or less is rejected; a list of any size above zero goes on to be
    // written.
    if (cartridgeList.size() <= 0) {
      throw new CartridgeException(
          "Can't build cartridge: Cartridge list is empty.");
    }

    // checks destination directory
    if ((!destinationDir.isDirectory()) && (!destinationDir.mkdirs())) {
      throw new CartridgeException(
          "Can't build cartridge: cannot create destination directory: "
              + destinationDir);
    }

    // builds files
    final File carFile = new File(destinationDir,
        cartridgeList.getProperFilename());

    // The entries are written to a temporary file in the destination directory first, and the
    // final CAR file is only produced from it afterwards by reorderCarManifest.
    try {
      // zips source stream here
      final File tempDestFile = File.createTempFile(carFile.getName(), ".tmp",
          destinationDir);

      final FileOutputStream fos = new FileOutputStream(tempDestFile);

      final CartridgeOutputStream cos;
      try {
        cos = new CartridgeOutputStream(fos);

        for (final Cartridge cartridge : cartridgeList) {
          for (final Component component : cartridge.getComponentList()) {
            for (final Item item : component.getItems()) {

              File itemFile;

              // With a manager, the item path is exploded home / cartridge dir / component dir /
              // item name, and the item's own source file is ignored.
              if (cartridgeManager == null) {
                itemFile = item.getSourceFile();
              } else {
                final File repositoryHome =
                    cartridgeManager.getExplodedCartridgeHomeDir();
                final File cartridgePath =
                    new File(repositoryHome, cartridge.getProperDirName());
                final File componentPath =
                    new File(cartridgePath, component.getProperDirName());

                itemFile = new File(componentPath, item.getName());
              }

              // A missing item aborts the whole build; the temporary file written so far is not
              // deleted on this path.
              if ((itemFile != null) && itemFile.exists()) {
                final boolean added =
                    cos.putNextEntry(cartridge, component, item);

                // Directories and entries that putNextEntry declines get no content, so their item
                // size is left unchanged.
                if (added && (!itemFile.isDirectory())) {
                  final FileInputStream fis = new FileInputStream(itemFile);
                  try {
                    item.setSize(CartridgeUtil.saveStream(fis, cos));
                  } finally {
                    fis.close();
                  }
                }
              } else {
                throw new CartridgeException(
                    "Can't Build Cartridge: item not found: " + item.getName()
                        + " in location: " + item.getSource());
              }
            }
          }
        }

        // The cartridge stream is closed before its manifest is read, and fos is closed in the
        // finally block even when an item fails.
        cos.close();
      } finally {
        fos.close();
      }

      // Writes the final car file with the manifest collected by the
      // CartridgeOutputStream.
      final Manifest manifest = cos.getManifest();
      CartridgeUtil.reorderCarManifest(manifest, tempDestFile, carFile);

      // A temporary file that cannot be deleted is only logged, because the CAR file has already
      // been written.
      if (!tempDestFile.delete()) {
        CAT.debug("Cannot delete temporary file: " + tempDestFile);
      }
    } catch (final FileNotFoundException fnfe) {
      throw new CartridgeException(
          "Can't build cartridge:  File not found: " + fnfe.getMessage(), fnfe);
    } catch (final IOException ioe) {
      throw new CartridgeException(
          "Can't build cartridge:  IO Exception: " + ioe.getMessage(), ioe);
    }
  }
}
