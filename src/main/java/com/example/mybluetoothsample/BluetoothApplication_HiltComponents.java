/*
 * Sets up the Dagger component tree for the app, with SingletonC at the root and each other nested
 * abstract class as a subcomponent. Each builder module names one subcomponent in its
 * subcomponents list and binds that subcomponent's own Builder to the matching library builder
 * interface. A request for the library type therefore yields a builder for that child. Installing
 * these modules links the tree: SingletonC holds ActivityRetainedC and ServiceC, ActivityRetainedC
 * holds ActivityC and ViewModelC, ActivityC holds FragmentC and ViewC, and FragmentC holds
 * ViewWithFragmentC.
 */
package com.example.mybluetoothsample;

import com.example.mybluetoothsample.di.AppModule;
import com.example.mybluetoothsample.di.BluetoothModule;
import com.example.mybluetoothsample.di.RepositoryModule;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class BluetoothApplication_HiltComponents {
  /**
   * The private constructor keeps this holder from being instantiated, so only its nested types
   * are used.
   */
  private BluetoothApplication_HiltComponents() {
  }

  /**
   * SingletonC installs this module, which makes service components children of the root and lets
   * them see its bindings.
   */
  @dagger.Module(
      subcomponents = BluetoothApplication_HiltComponents.ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(BluetoothApplication_HiltComponents.ServiceC.Builder builder);
  }

  /**
   * ActivityRetainedC installs this module, so each view-model component is created beneath an
   * activity-retained component.
   */
  @dagger.Module(
      subcomponents = BluetoothApplication_HiltComponents.ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(
        BluetoothApplication_HiltComponents.ViewModelC.Builder builder);
  }

  /**
   * ActivityRetainedC also installs this module, which places activity components beneath the
   * retained component rather than the root.
   */
  @dagger.Module(
      subcomponents = BluetoothApplication_HiltComponents.ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(BluetoothApplication_HiltComponents.ActivityC.Builder builder);
  }

  /**
   * FragmentC installs this module, so a view-with-fragment component can only be built from a
   * fragment component.
   */
  @dagger.Module(
      subcomponents = BluetoothApplication_HiltComponents.ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(
        BluetoothApplication_HiltComponents.ViewWithFragmentC.Builder builder);
  }

  /**
   * ActivityC installs this module, making plain view components children of an activity
   * component.
   */
  @dagger.Module(
      subcomponents = BluetoothApplication_HiltComponents.ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(BluetoothApplication_HiltComponents.ViewC.Builder builder);
  }

  /**
   * ActivityC installs this module too, so fragment components see activity-scoped bindings.
   */
  @dagger.Module(
      subcomponents = BluetoothApplication_HiltComponents.FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(BluetoothApplication_HiltComponents.FragmentC.Builder builder);
  }

  /**
   * SingletonC installs this module, so activity-retained components sit directly under the root.
   */
  @dagger.Module(
      subcomponents = BluetoothApplication_HiltComponents.ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(
        BluetoothApplication_HiltComponents.ActivityRetainedC.Builder builder);
  }

  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          BluetoothModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          RepositoryModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements BluetoothApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  @FragmentScoped
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Implementing MainActivity_GeneratedInjector gives this component injectMainActivity, the route
   * by which MainActivity gets its fields. The view-model entry points let the activity reach the
   * factories.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * One subcomponent serves both services, because it implements the injectors for
   * BluetoothForegroundService and CompanionBleService. It installs no modules of its own, so
   * their repositories come from SingletonC's bindings.
   */
  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements BluetoothForegroundService_GeneratedInjector,
      CompanionBleService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * BindsModule brings MainViewModel's bindings into this component. ViewModelFactoriesEntryPoint
   * lets HiltViewModelFactory read them when creating view models.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          MainViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * This component is the parent of both ActivityC and ViewModelC. Its saved-state and
   * MainViewModel key modules are therefore visible to view-model creation, and its state can
   * outlive a single activity component.
   */
  @Subcomponent(
      modules = {
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          MainViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }
}
