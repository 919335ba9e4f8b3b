/*
 * A Runnable that syncs the host activity's drawer toggle indicator when it is run.
 */
package solutions.meobu.common.activity;

class DrawerOpenTask
  implements Runnable
{
  final MenuActivity activity;

  DrawerOpenTask(MenuActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    this.activity.drawerToggle.syncState();
  }
}
