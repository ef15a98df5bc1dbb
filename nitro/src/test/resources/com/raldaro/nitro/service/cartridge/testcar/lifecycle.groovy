// Runs when TestCar is enabled (isDeploy true) and when it is disabled.
System.setProperty("testcar.lifecycle", (isDeploy ? "enabled " : "disabled ") + cartridgeName + "-" + cartridgeVersion)
